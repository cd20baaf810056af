/*
 * Formats the internal disk that the device marks as needing it. The screen shows the disk, asks
 * for confirmation, disables its button while formatting, and hides the button once the status is
 * Normal again, with the whole 2 TB available.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J26 Format: the internal disk from sata=sdb, the confirmation, storage_manage=format and the
 * formatting followed to its end.
 */
public class VitFormatActivityTest extends DeviceTest {
    @Test
    public void formatsTheDiskThatNeedsIt() {
        // Status 1 is the state the screen shows as "Needs formatting", with the format button
        // visible.
        device.sdb.status = 1;
        VitFormatActivity format = Robolectric.buildActivity(VitFormatActivity.class).setup().get();
        View button = format.findViewById(R.id.vit_format_btn);
        Idle.until("the disk", () -> "Status: Needs formatting".equals(text(format, R.id.vit_format_status)));
        assertEquals("Model: SATA SSD", text(format, R.id.vit_format_model));
        assertEquals("Size: 2 TB", text(format, R.id.vit_format_size));
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // The confirmation uses the view ids of the firmware reboot dialog, so the message and OK
        // button are looked up by those ids.
        assertEquals("Formatting erases everything on the music disk. Continue?",
                text(sure, R.id.vit_dialog_firmware_reboot_message));
        sure.findViewById(R.id.vit_dialog_firmware_reboot_ok).performClick();
        Idle.until("the formatting", () -> "Status: Formatting…".equals(text(format, R.id.vit_format_status)));
        // The button is disabled while the formatting runs, so it cannot start a second format.
        assertTrue(!button.isEnabled());
        Idle.until("the formatted disk", () -> "Status: Normal".equals(text(format, R.id.vit_format_status)));
        assertEquals(View.GONE, button.getVisibility());
        // After formatting, the available space equals the full 2 TB disk size.
        assertEquals("2 TB", device.sdb.available);
    }
}

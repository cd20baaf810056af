/*
 * Drives the device-name screen against the device. It waits for the name to load, opens the
 * rename dialog, tries a blank name and then a padded one, and counts the device_name_set requests
 * to prove that only the accepted name went out. A second screen built afterwards must show the
 * new name. The class runs under DeviceTest.NoWifi.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J11 AirPlay: the screen shows the name that AirPlay has on the network and renames it; an empty
 * name is refused before anything is sent.
 */
@DeviceTest.NoWifi
public class VitAirplayActivityTest extends DeviceTest {
    @Test
    public void rename() {
        VitAirplayActivity activity = Robolectric.buildActivity(VitAirplayActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.vit_apps_device);
        Idle.until("name shown", () -> "VitOS-Test".contentEquals(name.getText()));
        assertEquals("Running", text(activity, R.id.vit_apps_status));

        activity.findViewById(R.id.vit_apps_device_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.vit_dialog_apps_device_edit);
        TextView status = dialog.findViewById(R.id.vit_dialog_apps_device_status);
        assertEquals("VitOS-Test", edit.getText().toString());
        // Three spaces count as empty. The dialog stays open and shows the empty-name message, and
        // the request count checked below stays unchanged.
        edit.setText("   ");
        dialog.findViewById(R.id.vit_dialog_apps_device_ok).performClick();
        assertEquals(activity.getString(R.string.vit_apps_device_name_empty), status.getText().toString());
        assertTrue(dialog.isShowing());

        // The surrounding spaces are trimmed before sending, so the screen shows "Living Room"
        // without them.
        edit.setText(" Living Room ");
        dialog.findViewById(R.id.vit_dialog_apps_device_ok).performClick();
        // The dialog closes asynchronously after the rename, so the test waits for it before
        // reading the name line.
        Idle.until("dialog closed", () -> !dialog.isShowing());
        assertEquals("Living Room", name.getText().toString());
        // Only the second name was sent.
        assertEquals(1, device.getRequests().stream().filter(r -> r.contains("device_name_set")).count());

        // A new screen reads the name back from the device.
        VitAirplayActivity again = Robolectric.buildActivity(VitAirplayActivity.class).setup().get();
        TextView nameAgain = again.findViewById(R.id.vit_apps_device);
        Idle.until("stored name shown", () -> "Living Room".contentEquals(nameAgain.getText()));
    }
}

/*
 * Opens the UAC mode screen on the DeviceTest base and checks its three levels, with Standard
 * checked at first. It picks the third level and presses apply, then expects three results: a
 * success dialog whose button closes the screen, a request carrying manage=uac_mode and mode=2,
 * and the third level checked when the screen opens again.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J31: the UAC mode.
 */
public class VitUacActivityTest extends DeviceTest {
    private VitUacActivity uac;

    /**
     * Each call opens a new screen and stores it in uac. It then waits through Idle until the
     * radio group holds three buttons, so the tests never read a half-filled group.
     */
    private RadioGroup open() {
        uac = open(VitUacActivity.class, null);
        RadioGroup radio = uac.findViewById(R.id.vit_uac_radio);
        Idle.until("the levels", () -> radio.getChildCount() == 3);
        return radio;
    }

    @Test
    public void showsLevelsAndModeAndApplySendsTheCheckedOne() {
        RadioGroup radio = open();
        assertEquals("Standard", ((TextView) radio.getChildAt(0)).getText().toString());
        assertEquals("Compatibility mode 2", ((TextView) radio.getChildAt(2)).getText().toString());
        // A button's id equals its position, so 0 here is Standard and the 2 checked later is the
        // third level.
        assertEquals(0, radio.getCheckedRadioButtonId());

        radio.getChildAt(2).performClick();
        uac.findViewById(R.id.vit_uac_apply).performClick();
        // The success message is shown in the error dialog layout, so its text and button are
        // found by the vit_dialog_error ids.
        Idle.until("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The UAC mode has been changed.", text(dialog, R.id.vit_dialog_error_text));
        dialog.findViewById(R.id.vit_dialog_error_btn).performClick();
        assertTrue(uac.isFinishing());
        // The device keeps the query string of every request it received, and the chosen level
        // travels in one of them as mode=2.
        assertTrue(device.getRequests().stream().anyMatch(r -> r.contains("manage=uac_mode") && r.contains("mode=2")));

        // The reopened screen checks the applied level rather than Standard, so it reads the
        // current mode back from the device.
        assertEquals(2, open().getCheckedRadioButtonId());
    }
}

/*
 * Walks the firmware screen through an update up to its reboot. With firmwareStatus at 1, the
 * device offers a new version, and the screen shows the model, versions, size, notes and anomaly
 * text. Update starts a download followed by an install. When the button comes back as Reboot,
 * confirming the dialog finishes the screen and starts the reconnect screen in reboot mode. By
 * then the device reports the new version and status 0.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J28: the firmware screen and an update up to its reboot.
 */
public class VitFirmwareActivityTest extends DeviceTest {
    @Test
    public void updateMovesThroughItsStatesAndTheRebootInstallsIt() {
        // 1 makes the device offer an update, and the final assertion expects 0 after the reboot
        // has installed it.
        device.firmwareStatus = 1;
        device.anomalyInfo = "The internal disk reports errors.";
        // The model line shown by the screen comes from the deviceModel extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), vitFirmwareActivity.class)
                .putExtra("deviceModel", device.model);
        vitFirmwareActivity firmware = open(vitFirmwareActivity.class, intent);
        Idle.until("update available", () -> text(firmware, R.id.vit_firmware_status).endsWith("Update available"));
        assertEquals("Model: Z1C", text(firmware, R.id.vit_firmware_model));
        assertEquals("Current version: VitOS-1.3.5", text(firmware, R.id.vit_firmware_current));
        assertEquals("New version: VitOS-1.4.0", text(firmware, R.id.vit_firmware_new));
        assertEquals("Size: 312 MB", text(firmware, R.id.vit_firmware_size));
        assertEquals(device.firmwareNotes, text(firmware, R.id.vit_firmware_message));
        assertEquals(device.anomalyInfo, text(firmware, R.id.vit_firmware_anomaly));
        TextView button = firmware.findViewById(R.id.vit_firmware_btn);
        assertEquals("Update", button.getText().toString());

        button.performClick();
        Idle.until("downloading", () -> text(firmware, R.id.vit_firmware_status).endsWith("Downloading the update…"));
        // The button stays hidden through both download and install, and comes back only once the
        // install has ended.
        assertEquals(View.GONE, button.getVisibility());
        Idle.until("installing", () -> text(firmware, R.id.vit_firmware_status).endsWith("Installing the update…"));
        Idle.until("installed", () -> button.getVisibility() == View.VISIBLE);
        // The same button now reboots instead of updating.
        assertEquals("Reboot", button.getText().toString());

        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Reboot VitOS-Test now to finish the firmware update?",
                text(dialog, R.id.vit_dialog_firmware_reboot_message));
        dialog.findViewById(R.id.vit_dialog_firmware_reboot_ok).performClick();
        // The reboot is handled asynchronously, so the test waits for the screen to finish before
        // reading the started intent.
        Idle.until("the reconnect screen", firmware::isFinishing);
        Intent next = shadowOf(firmware).getNextStartedActivity();
        assertEquals(VitReconnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VitReconnectActivity.MODE_REBOOT, next.getStringExtra(VitReconnectActivity.MODE_KEY));
        // The device has the new version and a cleared update status only after the reboot.
        assertEquals("VitOS-1.4.0", device.version);
        assertEquals(0, device.firmwareStatus);
    }
}

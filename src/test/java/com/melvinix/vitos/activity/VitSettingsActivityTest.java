/*
 * Checks the settings screen for a saved device that has a date setting and a DAC. The screen must
 * show the device's name and its time, UAC, firmware and format rows, and reboot must lead to the
 * reconnect screen in reboot mode with the saved address kept. Shutdown must be refused while
 * firmwareStatus is 2; once it is 0, shutdown forgets the device and opens reconnect in shutdown
 * mode. The other-device entry forgets the device and opens the device list. The helpers open the
 * screen, tap a button in the manage dialog, test visibility and find a view by its text.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.tools.ToolSave;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J27: settings of the saved device.
 */
@DeviceTest.NotSaved
public class VitSettingsActivityTest extends DeviceTest {
    @Before
    public void saveTheDevice() {
        // As the main screen stores them from device=all: the device sets its date and has a DAC.
        InfoDevices saved = Phone.saveDevice(device);
        saved.setDate(true);
        saved.setDac_show(2);
        // The edited info is stored again, so the screen finds date set and dac_show 2 in the
        // saved data.
        ToolSave.putInfoDevice(saved);
    }

    private VitSettingsActivity open() {
        // The screen receives the device's model as the deviceModel extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VitSettingsActivity.class)
                .putExtra("deviceModel", device.model);
        return open(VitSettingsActivity.class, intent);
    }

    /** Opens the manage dialog and taps one of its buttons; returns the dialog's prompt. */
    private static String manage(VitSettingsActivity settings, int button) {
        ((View) settings.findViewById(R.id.vit_settings_reboot).getParent()).performClick();
        // The manage dialog opens from the reboot row's parent; the prompt is read from that same
        // dialog after the chosen button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return text(dialog, R.id.vit_manage_message);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsNameAndRowsAndRebootOpensTheReconnectScreen() {
        // With name Study and firmware and SD status set to 1, the firmware and format rows must
        // appear beside the time and UAC rows.
        device.name = "Study";
        device.firmwareStatus = 1;
        device.sdb.status = 1;
        VitSettingsActivity settings = open();
        View screen = settings.getWindow().getDecorView();
        TextView title = settings.findViewById(R.id.vit_settings_title);
        Idle.until("the device name", () -> "Study".contentEquals(title.getText()));
        Idle.until("the firmware and format rows", () -> shown(screen, R.id.vit_settings_firmware_layout)
                && shown(screen, R.id.vit_settings_format_layout));
        assertTrue(shown(screen, R.id.vit_settings_time_layout) && shown(screen, R.id.vit_settings_uac_layout));

        // The boot time is kept so a later, larger value proves the device rebooted.
        long boot = device.bootTime;
        assertEquals("Shut down or reboot Study?", manage(settings, R.id.vit_manage_reboot));
        Idle.until("the reconnect screen", settings::isFinishing);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(VitReconnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VitReconnectActivity.MODE_REBOOT, next.getStringExtra(VitReconnectActivity.MODE_KEY));
        assertTrue(device.bootTime > boot);
        // Rebooting keeps the saved device, unlike shutdown below.
        assertEquals(device.ip, ToolSave.getInfoDevice().getIp());
    }

    @Test
    public void shutdownIsRefusedWhileBusyThenForgetsTheDevice() {
        VitSettingsActivity settings = open();
        TextView title = settings.findViewById(R.id.vit_settings_title);
        Idle.until("the device name", () -> device.name.contentEquals(title.getText()));
        // firmwareStatus is set to 2 only after the screen has loaded, so the shutdown attempt
        // meets it.
        device.firmwareStatus = 2;
        manage(settings, R.id.vit_manage_shutdown);
        String busy = settings.getString(R.string.vit_shutdown_failed3);
        Idle.until("the busy message", () -> {
            // The latest dialog may lack the error text view until the refusal shows, hence the
            // null check.
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_error_text);
            return text != null && busy.contentEquals(text.getText());
        });

        // With firmwareStatus back to 0 the shutdown goes through, and the saved device must be
        // cleared.
        device.firmwareStatus = 0;
        manage(settings, R.id.vit_manage_shutdown);
        Idle.until("the reconnect screen", settings::isFinishing);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(VitReconnectActivity.MODE_SHUTDOWN, next.getStringExtra(VitReconnectActivity.MODE_KEY));
        assertNull(ToolSave.getInfoDevice());
    }

    @Test
    public void otherDeviceForgetsTheDeviceAndOpensTheList() {
        VitSettingsActivity settings = open();
        // The entry is found by its string rather than by an id.
        findText(settings.getWindow().getDecorView(), settings.getString(R.string.vit_settings_other)).performClick();
        assertNull(ToolSave.getInfoDevice());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(VitDevicesActivity.class.getName(), next.getComponent().getClassName());
        Idle.until("the settings screen to close", settings::isFinishing);
    }

    /**
     * Depth-first search that checks a view before its children, in child order; it returns the
     * first TextView, subclasses included, whose text equals the string, or null when none
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

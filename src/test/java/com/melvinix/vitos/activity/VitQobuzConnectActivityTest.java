/*
 * Walks the Qobuz Connect screen from not installed. Install is confirmed in a dialog, cancelled
 * during its download, and then installed again through to running, after which the screen names
 * Qobuz Connect as the app using the audio. A second test starts from installed with no DAC name
 * and checks that Start brings up a refusal dialog and never sends a start request.
 * installConfirmed wraps the tap, the wait for the confirmation dialog, a check of its message and
 * the OK tap.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StandInDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J14 Qobuz Connect: install (confirmed, since another app holds the DAC), cancel while
 * downloading, install through to running; start with no DAC is refused.
 */
@DeviceTest.NoWifi
public class VitQobuzConnectActivityTest extends DeviceTest {
    @Test
    public void installCancelAndInstall() {
        VitQobuzConnectActivity activity = Robolectric.buildActivity(VitQobuzConnectActivity.class).setup().get();
        TextView notStatus = activity.findViewById(R.id.vit_apps_not_status);
        TextView button = activity.findViewById(R.id.vit_apps_not_btn);
        // The progress view going away marks the first status reply; only then does the button
        // label mean anything.
        Idle.until("not installed", () -> activity.findViewById(R.id.vit_progress).getVisibility() == View.GONE);
        assertEquals("Install", button.getText().toString());

        installConfirmed(button);
        // During the download the same button turns into Cancel and the status line carries the
        // Downloading: prefix.
        Idle.until("downloading", () -> "Cancel".contentEquals(button.getText()));
        assertTrue(notStatus.getText().toString().startsWith("Downloading: "));
        // Cancelling must return the button to Install and put the device's app back to
        // NOT_INSTALLED.
        button.performClick();
        Idle.until("cancelled", () -> "Install".contentEquals(button.getText()));
        assertEquals(StandInDevice.NOT_INSTALLED, device.app("qobuz-connect").status);

        // This time the install is left to finish: the status reaches Running, the not-installed
        // panel hides and the device marks the app installed.
        installConfirmed(button);
        TextView status = activity.findViewById(R.id.vit_apps_status);
        Idle.until("running", () -> "Running".contentEquals(status.getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.vit_apps_not).getVisibility());
        assertTrue(device.app("qobuz-connect").install);
        assertEquals("Qobuz Connect", text(activity, R.id.vit_view_audio_using));
    }

    @Test
    public void startWithoutDacIsRefused() {
        // The app is preset as installed with status 1 and no DAC name, which the screen must
        // answer with the stop hint.
        device.app("qobuz-connect").status = 1;
        device.app("qobuz-connect").install = true;
        device.dacName = null;
        VitQobuzConnectActivity activity = Robolectric.buildActivity(VitQobuzConnectActivity.class).setup().get();
        View hint = activity.findViewById(R.id.vit_qobuz_connect_stop_hint);
        Idle.until("no-DAC hint", () -> hint.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.vit_apps_btn_start).performClick();
        Idle.until("no-DAC dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.vit_qobuz_connect_stop_dialog_msg), text(dialog, R.id.vit_dialog_error_text));
        dialog.findViewById(R.id.vit_dialog_error_btn).performClick();
        assertFalse(dialog.isShowing());
        // The refusal leaves no request containing qobuz-connect=start and the status unchanged at
        // 1.
        assertFalse(device.getRequests().stream().anyMatch(r -> r.contains("qobuz-connect=start")));
        assertEquals(1, device.app("qobuz-connect").status);
    }

    /** Taps Install and confirms taking the DAC from the app that holds it. */
    private static void installConfirmed(TextView button) {
        // The confirmation uses the dialog with the firmware_reboot ids; its message must equal
        // the install string resource, and its OK button confirms.
        button.performClick();
        Idle.until("confirm dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(button.getContext().getString(R.string.vit_qobuz_connect_install_dialog_msg),
                text(dialog, R.id.vit_dialog_firmware_reboot_message));
        dialog.findViewById(R.id.vit_dialog_firmware_reboot_ok).performClick();
    }
}

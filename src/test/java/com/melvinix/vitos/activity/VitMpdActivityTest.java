package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.ApplicationArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J15 MPD: status from the device, start, rename with its pattern and the licence link.
 */
@DeviceTest.NoWifi
public class VitMpdActivityTest extends DeviceTest {
    @Test
    public void startRenameAndLicence() {
        VitMpdActivity activity = Robolectric.buildActivity(VitMpdActivity.class).setup().get();
        assertEquals("MPD", text(activity, R.id.title));
        Idle.until("stopped", () -> "Stopped".equals(text(activity, R.id.vit_apps_status)));
        assertEquals("Version: 0.23.5", text(activity, R.id.vit_apps_version));
        assertEquals("VitOS-Test", text(activity, R.id.vit_apps_device));

        activity.findViewById(R.id.vit_apps_btn_start).performClick();
        Idle.until("running", () -> "Running".equals(text(activity, R.id.vit_apps_status)));
        assertEquals(0, device.app("mpd").status);
        // Once MPD runs, the audio panel names it as the DAC user.
        assertEquals("MPD", text(activity, R.id.vit_view_audio_using));

        activity.findViewById(R.id.vit_apps_device_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.vit_dialog_apps_device_edit);
        // The "!" is refused by the name check.
        edit.setText("Kitchen!");
        dialog.findViewById(R.id.vit_dialog_apps_device_ok).performClick();
        assertEquals(activity.getString(R.string.vit_apps_device_name_failed_format),
                text(dialog, R.id.vit_dialog_apps_device_status));
        // The MPD name is stored as typed, without the MinimServer-style wrapper.
        edit.setText("Kitchen 2");
        dialog.findViewById(R.id.vit_dialog_apps_device_ok).performClick();
        Idle.until("the dialog closes", () -> !dialog.isShowing());
        assertEquals("Kitchen 2", text(activity, R.id.vit_apps_device));
        assertEquals("Kitchen 2", device.area(ApplicationArea.class).servers.get("mpd").deviceName);

        activity.findViewById(R.id.vit_apps_what).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_apps_what_license).performClick();
        // The licence link opens outside the app as an ACTION_VIEW intent.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://framagit.org/medoc92/upmpdcli/-/blob/master/COPYING", link.getDataString());
    }
}

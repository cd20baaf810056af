package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J12 NAA: status and connection from the device, stopping the other DAC user, a fresh
 * connection status on refresh, and restart.
 */
@DeviceTest.NoWifi
public class VitNaaActivityTest extends DeviceTest {
    @Before
    public void naaRuns() {
        // Status 0 is running, so the connection and the DAC user are shown.
        device.app("networkaudio").status = 0;
    }

    @Test
    public void stopOtherRestartAndConnection() {
        VitNaaActivity activity = Robolectric.buildActivity(VitNaaActivity.class).setup().get();
        TextView connect = activity.findViewById(R.id.vit_apps_naa_connect_status);
        TextView stopUser = activity.findViewById(R.id.vit_apps_naa_stop_user);
        Idle.until("running", () -> "Running".equals(text(activity, R.id.vit_apps_status)));
        assertEquals("Waiting for HQPlayer", connect.getText().toString());
        assertEquals("The DAC is in use by Roon Server.", stopUser.getText().toString());

        // Stop the other user: Roon stops on the device and NAA holds the DAC.
        activity.findViewById(R.id.vit_apps_naa_stop_btn).performClick();
        Idle.until("other user gone", () -> stopUser.getVisibility() == View.GONE);
        // Roon Server's status 1 means it was stopped on the device.
        assertEquals(1, device.app("roonserver").status);
        assertEquals("networkaudio", device.dacUser);

        // NAA stops on the device itself; the refresh asks for the connection again.
        device.app("networkaudio").status = 1;
        activity.findViewById(R.id.vit_apps_naa_connect_refresh).performClick();
        Idle.until("stopped connection", () -> "Stopped".contentEquals(connect.getText()));
        // The refresh clears its own status text once the answer is in.
        assertEquals("", text(activity, R.id.vit_apps_naa_connect_refresh_status));

        activity.findViewById(R.id.vit_apps_btn_restart).performClick();
        Idle.until("restart dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("NAA has been restarted.", text(dialog, R.id.vit_dialog_error_text));
        dialog.findViewById(R.id.vit_dialog_error_btn).performClick();
        // The restart brings NAA back to running even though it was stopped on the device above.
        assertEquals(0, device.app("networkaudio").status);
    }
}

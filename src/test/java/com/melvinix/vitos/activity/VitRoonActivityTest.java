package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J16 Roon Server: status and database from roon=all, clear of the full database, uninstall.
 */
@RunWith(RobolectricTestRunner.class)
public class VitRoonActivityTest {
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = Phone.startDevice();
        Phone.saveDevice(device);
        Phone.wifiOn();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void clearsTheFullDatabaseThenUninstalls() {
        VitRoonActivity roon = Robolectric.buildActivity(VitRoonActivity.class).setup().get();
        View screen = roon.getWindow().getDecorView();
        View warning = roon.findViewById(R.id.vit_roon_data_what);
        Idle.until("the Roon status", () -> "Running".equals(text(screen, R.id.vit_roon_status)));
        assertEquals("Version: 2.0", text(screen, R.id.vit_roon_version));
        assertEquals("Insufficient space", text(screen, R.id.vit_roon_data_status));
        assertEquals("1.6 GB free (5%) of 32 GB", text(screen, R.id.vit_roon_data_capacity));

        // The warning leads to the clear
        warning.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.vit_dialog_roon_data_ok).performClick();
        Idle.until("the clear to finish", () -> !confirm.isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("The Roon database has been cleared.", text(done.getWindow().getDecorView(), R.id.vit_dialog_error_text));
        Idle.until("the cleared database", () -> "Normal".equals(text(screen, R.id.vit_roon_data_status)));
        assertEquals("31.8 GB free (99%) of 32 GB", text(screen, R.id.vit_roon_data_capacity));
        assertEquals(View.GONE, warning.getVisibility());

        roon.findViewById(R.id.vit_roon_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_roon_uninstall_ok).performClick();
        Idle.until("uninstalling", () -> "Uninstalling…".equals(text(screen, R.id.vit_roon_not_status_title)));
        Idle.until("not installed", () -> "Not installed".equals(text(screen, R.id.vit_roon_not_status_title)));
        assertEquals("Install", text(screen, R.id.vit_roon_not_btn));
        assertEquals(View.VISIBLE, roon.findViewById(R.id.vit_roon_not).getVisibility());
        assertEquals(View.GONE, roon.findViewById(R.id.vit_progress).getVisibility());
        assertTrue(device.getRequests().stream().anyMatch(r -> r.contains("roon_manage=clear")));
    }
}

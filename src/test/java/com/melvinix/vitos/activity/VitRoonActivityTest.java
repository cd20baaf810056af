/*
 * Drives the Roon Server screen from its first status through a database clear and an uninstall.
 * The status, version, data status and capacity lines are read first; the warning view opens the
 * clear confirmation. After the clear the screen must show the result message, a Normal data
 * status, the new capacity and a hidden warning. The uninstall must pass through Uninstalling… to
 * Not installed with the Install button, and a roon_manage=clear request must have reached the
 * device.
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
 * J16 Roon Server: status and database from roon=all, clear of the full database, uninstall.
 */
public class VitRoonActivityTest extends DeviceTest {
    @Test
    public void clearsTheFullDatabaseThenUninstalls() {
        VitRoonActivity roon = Robolectric.buildActivity(VitRoonActivity.class).setup().get();
        View warning = roon.findViewById(R.id.vit_roon_data_what);
        Idle.until("the Roon status", () -> "Running".equals(text(roon, R.id.vit_roon_status)));
        assertEquals("Version: 2.0", text(roon, R.id.vit_roon_version));
        assertEquals("Insufficient space", text(roon, R.id.vit_roon_data_status));
        // Percent of free space: 1.6 of 32 GB is 0.05, shown as 5%; after the clear 31.8 of 32 is
        // 0.99375, shown as 99%.
        assertEquals("1.6 GB free (5%) of 32 GB", text(roon, R.id.vit_roon_data_capacity));

        // The warning leads to the clear
        warning.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.vit_dialog_roon_data_ok).performClick();
        // The confirmation stays open until the clear is done, so its closing marks the moment the
        // latest dialog is the result.
        Idle.until("the clear to finish", () -> !confirm.isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("The Roon database has been cleared.", text(done, R.id.vit_dialog_error_text));
        Idle.until("the cleared database", () -> "Normal".equals(text(roon, R.id.vit_roon_data_status)));
        assertEquals("31.8 GB free (99%) of 32 GB", text(roon, R.id.vit_roon_data_capacity));
        // The warning that led to the clear is hidden once the data status is back to Normal.
        assertEquals(View.GONE, warning.getVisibility());

        roon.findViewById(R.id.vit_roon_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_roon_uninstall_ok).performClick();
        Idle.until("uninstalling", () -> "Uninstalling…".equals(text(roon, R.id.vit_roon_not_status_title)));
        Idle.until("not installed", () -> "Not installed".equals(text(roon, R.id.vit_roon_not_status_title)));
        assertEquals("Install", text(roon, R.id.vit_roon_not_btn));
        assertEquals(View.VISIBLE, roon.findViewById(R.id.vit_roon_not).getVisibility());
        assertEquals(View.GONE, roon.findViewById(R.id.vit_progress).getVisibility());
        assertTrue(device.getRequests().stream().anyMatch(r -> r.contains("roon_manage=clear")));
    }
}

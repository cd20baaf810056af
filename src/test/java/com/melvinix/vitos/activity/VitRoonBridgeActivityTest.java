/*
 * Follows a Roon Bridge install from not installed through downloading and preparing to running,
 * then stops it. The download turns the install button into Cancel; while preparing, Start/Stop is
 * INVISIBLE. At running the not-installed panel is gone, the version shows, and Start/Stop and
 * Restart are visible again. Stopping turns the first button into Start and disables Restart.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J17 Roon Bridge: install through downloading and ready to running, where Start/Stop and Restart
 * show again; then stop.
 */
public class VitRoonBridgeActivityTest extends DeviceTest {
    @Test
    public void installReachesRunningWithItsButtonsThenStops() {
        VitRoonBridgeActivity bridge = Robolectric.buildActivity(VitRoonBridgeActivity.class).setup().get();
        TextView install = bridge.findViewById(R.id.vit_roon_not_btn);
        TextView notStatus = bridge.findViewById(R.id.vit_roon_not_status);
        TextView status = bridge.findViewById(R.id.vit_roon_status);
        TextView startStop = bridge.findViewById(R.id.vit_roon_btn1);
        TextView restart = bridge.findViewById(R.id.vit_roon_btn2);
        // The progress view going away marks the first status; only then are the panel and the
        // Install label checked.
        Idle.until("the first status", () -> bridge.findViewById(R.id.vit_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, bridge.findViewById(R.id.vit_roon_not).getVisibility());
        assertEquals("Install", install.getText().toString());

        install.performClick();
        Idle.until("the download", () -> notStatus.getText().toString().startsWith("Downloading: "));
        assertEquals("Cancel", install.getText().toString());
        // While preparing, Start/Stop is INVISIBLE, so it keeps its place in the layout without
        // being shown.
        Idle.until("ready", () -> "Preparing…".contentEquals(status.getText()));
        assertEquals(View.INVISIBLE, startStop.getVisibility());
        Idle.until("running", () -> "Running".contentEquals(status.getText()));
        assertEquals(View.GONE, bridge.findViewById(R.id.vit_roon_not).getVisibility());
        assertEquals("Version: 1.8", text(bridge, R.id.vit_roon_version));
        // Both buttons show again once the status reads Running.
        assertEquals(View.VISIBLE, startStop.getVisibility());
        assertEquals(View.VISIBLE, restart.getVisibility());

        // The first button now acts as Stop; afterwards it reads Start and Restart stays disabled
        // while stopped.
        startStop.performClick();
        Idle.until("stopped", () -> "Stopped".contentEquals(status.getText()));
        assertEquals("Start", startStop.getText().toString());
        assertFalse(restart.isEnabled());
    }
}

/*
 * Checks the privacy splash on first open. Accepting routes to the device list when Wi-Fi is on
 * and to the Wi-Fi page when it is off, finishing the launcher and clearing the first-open flag.
 * Declining finishes without starting anything and keeps the flag set. launchAndTap builds the
 * launcher, requires the latest dialog to be showing and taps the given button in it.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.tools.ToolSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1: the privacy splash on first open, then the route by Wi-Fi and saved device.
 */
@RunWith(RobolectricTestRunner.class)
public class VitLauncherActivityTest {

    /**
     * Returns the launcher after the tap, so the caller can check the intent that was started and
     * whether the launcher is finishing.
     */
    private VitLauncherActivity launchAndTap(int button) {
        VitLauncherActivity launcher = Robolectric.buildActivity(VitLauncherActivity.class).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        splash.findViewById(button).performClick();
        return launcher;
    }

    @Test
    public void acceptRoutesToTheDeviceListWithWifi() {
        Phone.wifiOn();
        VitLauncherActivity launcher = launchAndTap(R.id.vit_dialog_splash_ok);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VitDevicesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Accepting clears the first-open flag.
        assertFalse(ToolSave.isFirstOpen(launcher));
    }

    @Test
    public void acceptRoutesToTheWifiPageWithoutWifi() {
        // Wi-Fi is switched off before launch because the route is chosen when accept is tapped.
        Phone.wifiOff();
        VitLauncherActivity launcher = launchAndTap(R.id.vit_dialog_splash_ok);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VitWifiActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declineFinishesAndKeepsTheSplashForNextTime() {
        VitLauncherActivity launcher = launchAndTap(R.id.vit_dialog_splash_cancel);
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The flag stays set, so the splash is still due on the next open.
        assertTrue(ToolSave.isFirstOpen(launcher));
    }
}

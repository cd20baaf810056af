/*
 * Drives the page under Robolectric, switching the phone's Wi-Fi through Phone. The button must
 * start the system Wi-Fi settings, and the page must stay open while Wi-Fi is off. The second test
 * destroys the page while Wi-Fi is still off, then turns Wi-Fi on and checks that the page does
 * not react.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * J2: the no-Wi-Fi page opens the system settings and closes itself once Wi-Fi appears.
 */
@RunWith(RobolectricTestRunner.class)
public class VitWifiActivityTest {

    @Test
    public void closesWhenWifiAppears() {
        Phone.wifiOff();
        ActivityController<VitWifiActivity> controller = Robolectric.buildActivity(VitWifiActivity.class).setup();
        VitWifiActivity page = controller.get();
        page.findViewById(R.id.vit_wifi_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        // Its 2 s check finds no Wi-Fi: the page stays.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertFalse(page.isFinishing());

        Phone.wifiOn();
        // Waits until a later periodic check sees Wi-Fi and the page finishes itself.
        Idle.until("the page to close", page::isFinishing);
        // Runs the page through the rest of its lifecycle, which, as the second test shows, ends
        // its checks.
        controller.pause().stop().destroy();
    }

    @Test
    public void aDestroyedPageChecksNoMore() {
        Phone.wifiOff();
        ActivityController<VitWifiActivity> controller = Robolectric.buildActivity(VitWifiActivity.class).setup();
        // The page is destroyed before Wi-Fi comes on, so only destruction can keep it from
        // closing later.
        controller.pause().stop().destroy();
        Phone.wifiOn();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time pass, more than two check periods, and the page is still not
        // finishing, so no check ran after destroy.
        assertFalse(controller.get().isFinishing());
    }
}

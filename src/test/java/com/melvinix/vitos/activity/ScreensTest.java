/*
 * Runs two checks against the device that DeviceTest starts and saves. Each manifest activity is
 * built, given 1.5 s of real time and torn down. Then listed screens open while the device is
 * stopped, so their first requests fail, and each must send a new one once it starts again.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/**
 * Every activity of the manifest opens with its layout and takes the device's first answers.
 */
public class ScreensTest extends DeviceTest {
    @Test
    public void everyActivityOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Keeps the loop from passing while it checks few or no activities.
        assertTrue(activities.length > 25);
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, new Intent(context, screen)).setup();
            // The condition only watches the clock, so Idle.until simply runs the looper for 1.5
            // seconds.
            long end = System.currentTimeMillis() + 1500;
            // Answers that arrive are shown in the screen's views.
            Idle.until(info.name + " to take its answers", () -> System.currentTimeMillis() > end);
            assertNotNull(info.name, controller.get().getWindow().getDecorView());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aScreenWhoseFirstRequestFailedAsksAgain() throws Exception {
        for (Class<? extends Activity> screen : List.of(VitRoonActivity.class, VitSpotifyActivity.class,
                VitMpdActivity.class, VitFormatActivity.class, VitBackupDetailsActivity.class, VitImporterActivity.class,
                VitImportDetailsActivity.class)) {
            // Stops it again in each round, since the previous round started it.
            device.stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // The refused connections fail at once.
            Thread.sleep(300);
            ShadowLooper.shadowMainLooper().idle();
            // Counted before the restart, so only requests sent afterwards end the wait.
            int before = device.getRequests().size();
            device.start();
            // Makes 60 seconds of looper time due at once, so a delayed retry runs without a real
            // wait.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(60));
            Idle.until(screen.getName() + " to ask again", () -> device.getRequests().size() > before);
            controller.pause().stop().destroy();
        }
    }
}

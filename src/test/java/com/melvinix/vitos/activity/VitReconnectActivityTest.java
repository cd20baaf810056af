/*
 * Opens the reconnect screen as the launcher does, with MODE_LAUNCHER, for a device each test
 * saves itself. One test finds the device only through a network=mac request and must land on the
 * main screen with the mac saved. Another destroys the page while a failed network=mac waits to
 * retry and checks that no retry reaches the device. A third saves a mac the device does not have,
 * so the other-device button must forget the saved device and open the list holding the device
 * that answered.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.tools.ToolSave;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

/**
 * J6: reconnect from the launcher with a saved device.
 */
@DeviceTest.NotSaved
public class VitReconnectActivityTest extends DeviceTest {
    /**
     * The mode extra tells the screen it was started from the launcher; the other tests build the
     * same intent through this method.
     */
    private static Intent fromLauncher() {
        return new Intent(RuntimeEnvironment.getApplication(), VitReconnectActivity.class)
                .putExtra(VitReconnectActivity.MODE_KEY, VitReconnectActivity.MODE_LAUNCHER);
    }

    private VitReconnectActivity openFromLauncher() {
        return open(VitReconnectActivity.class, fromLauncher());
    }

    @Test
    public void savedDeviceAnsweringNetworkMacOpensMain() {
        // On another subnet discovery cannot match it: only network=mac can.
        device.broadcast = "10.200.0.255";
        Phone.saveDevice(device);
        VitReconnectActivity reconnect = openFromLauncher();
        // The page finishes once it has moved on; the next started activity must be the main
        // screen and the saved mac must be the device's.
        Idle.until("the main screen", reconnect::isFinishing);
        Intent next = shadowOf(reconnect).getNextStartedActivity();
        assertEquals(VitMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(device.getRequests().stream().anyMatch(r -> r.contains("network=mac")));
        assertEquals(device.mac, ToolSave.getInfoDevice().getMac());
    }

    @Test
    public void aClosedPageTriesNoMore() throws Exception {
        Phone.saveDevice(device);
        // The device is stopped before the page opens, so its first network=mac request fails.
        device.stop();
        ActivityController<VitReconnectActivity> reconnect = Robolectric.buildActivity(VitReconnectActivity.class, fromLauncher()).setup();
        // network=mac fails at once, and its retry waits a second.
        Thread.sleep(500);
        // Idling the main looper runs the failure handling, which schedules the retry about half a
        // second from now.
        ShadowLooper.shadowMainLooper().idle();
        // The page is destroyed before that retry is due.
        reconnect.pause().stop().destroy();
        device.start();
        // With the device answering again and the looper moved three seconds on, a retry that was
        // still scheduled would have fired; the sleep gives any such request time to arrive.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        assertFalse(device.getRequests().stream().anyMatch(r -> r.contains("network=mac")));
    }

    @Test
    public void otherDeviceForgetsTheSavedOneAndOpensTheList() {
        // The saved device is gone; the stand-in, another device, answers at its address.
        InfoDevices saved = Phone.saveDevice(device);
        // A mac the device does not have means the device answering at the saved address counts as
        // another device.
        saved.setMac("02:56:54:00:00:99");
        ToolSave.putInfoDevice(saved);
        VitReconnectActivity reconnect = openFromLauncher();
        View other = reconnect.findViewById(R.id.vit_reconnect_btn);
        Idle.until("the other-device button", () -> other.getVisibility() == View.VISIBLE);

        other.performClick();
        // The click clears the saved device before the list opens; the list's vit_devices extra
        // starts with the device that answered.
        assertNull(ToolSave.getInfoDevice());
        Intent next = shadowOf(reconnect).getNextStartedActivity();
        assertEquals(VitDevicesActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<InfoDevices> heard = next.getParcelableArrayListExtra("vit_devices");
        assertEquals(device.mac, heard.get(0).getMac());
        Idle.until("the reconnect page to close", reconnect::isFinishing);
    }
}

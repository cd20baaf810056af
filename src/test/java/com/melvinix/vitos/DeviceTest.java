package com.melvinix.vitos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base of the tests against the stand-in device. Before each test the phone has Wi-Fi (unless the
 * class is marked NoWifi) and the device starts and is saved as after connecting to it (unless the
 * class is marked NotSaved); after the test the screen that open() opened last closes and the
 * device stops.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
    protected StandInDevice device;
    private ActivityController<?> screen;

    /** The tests of the class start without Wi-Fi. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NoWifi {
    }

    /** The tests of the class start with no saved device. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NotSaved {
    }

    @Before
    public void startDevice() throws Exception {
        // Reset before each test so that no base URL carries over from the previous one.
        VitApplication.setBaseUrl(null);
        // The markers are read from the runtime class, so a subclass's annotation applies, and
        // this needs RUNTIME retention.
        if (!getClass().isAnnotationPresent(NoWifi.class)) Phone.wifiOn();
        device = Phone.startDevice();
        if (!getClass().isAnnotationPresent(NotSaved.class)) Phone.saveDevice(device);
    }

    @After
    public void stopDevice() {
        // The screen closes while the device is still running, and the device stops last.
        close();
        device.stop();
    }

    /** Opens a screen and closes the one that open() opened before. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // Only one screen from open() is live at any time.
        close();
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        screen = opened;
        return opened.get();
    }

    private void close() {
        // Steps through pause, stop and destroy in lifecycle order.
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
    }

    protected static String text(View parent, int id) {
        // A missing id gives NullPointerException, and a view that is not a TextView gives
        // ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }
}

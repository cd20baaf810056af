package com.melvinix.vitos.activity;

import static com.melvinix.vitos.activity.VitImporterActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J21 Storage help: the Windows and Mac lines hold the saved device's ip.
 */
@RunWith(RobolectricTestRunner.class)
public class VitStorageActivityTest {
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

    @Test
    public void helpShowsTheDeviceIp() {
        VitStorageActivity storage = Robolectric.buildActivity(VitStorageActivity.class).setup().get();
        View screen = storage.getWindow().getDecorView();
        String ip = device.getAddress();
        assertEquals("\\\\" + ip + "\\", text(screen, R.id.vit_main_storage_help_windows1));
        assertEquals("smb://" + ip, text(screen, R.id.vit_main_storage_help_mac1));
    }
}

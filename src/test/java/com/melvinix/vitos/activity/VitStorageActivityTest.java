/*
 * Checks that the storage help's Windows and Mac lines both hold the device's address.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J21 Storage help: the Windows and Mac lines hold the saved device's ip.
 */
public class VitStorageActivityTest extends DeviceTest {
    @Test
    public void helpShowsTheDeviceIp() {
        VitStorageActivity storage = Robolectric.buildActivity(VitStorageActivity.class).setup().get();
        String ip = device.getAddress();
        assertEquals("\\\\" + ip + "\\", text(storage, R.id.vit_main_storage_help_windows1));
        assertEquals("smb://" + ip, text(storage, R.id.vit_main_storage_help_mac1));
    }
}

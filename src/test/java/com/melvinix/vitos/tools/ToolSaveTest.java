package com.melvinix.vitos.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.info.InfoDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolSaveTest {
    @Test
    public void keepsAndForgetsTheDeviceWithItsBaseUrl() {
        InfoDevices device = new InfoDevices();
        device.setIp("127.0.0.9");
        device.setMac("00:11:22:33:44:55");
        device.setDevice_mode("h05");
        ToolSave.putInfoDevice(device);
        assertEquals("http://127.0.0.9/", VitApplication.getBaseUrl());
        assertEquals("00:11:22:33:44:55", ToolSave.getInfoDevice().getMac());
        // Passed null, isH05 answers from the saved device, whose mode is h05.
        assertEquals(true, ToolSave.isH05(null));

        ToolSave.removeInfoDevice();
        assertNull(VitApplication.getBaseUrl());
        assertNull(ToolSave.getInfoDevice());
    }
}

package com.melvinix.vitos.info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The version number that the storage help compares: below 1002.03624 it shows the older help.
 */
public class InfoDevicesTest {
    private static double version(String version) {
        InfoDevices device = new InfoDevices();
        device.setVersion(version);
        return device.getVersionDouble();
    }

    @Test
    public void versionTextBecomesAComparableNumber() {
        // "VitOS-a.b.c" becomes a*1000 + b + c/100000, so 1.2.3624 gives 1002.03624; text without
        // the prefix or with two parts gives 0.
        assertEquals(1002.03624, version("VitOS-1.2.3624"), 1e-9);
        assertEquals(1003.00005, version("VitOS-1.3.5"), 1e-9);
        assertEquals(0.0, version("1.2.3"), 0);
        assertEquals(0.0, version("VitOS-1.2"), 0);
    }
}

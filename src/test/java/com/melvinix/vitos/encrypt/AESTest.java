/*
 * Encrypts a device answer with AES.encryptToBase64 and reads it back into UdpDevices with the
 * same key. The MAC and the H05 flag must survive the round trip. Decrypting must throw both for a
 * different key and for the phone's probe text.
 */
package com.melvinix.vitos.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melvinix.vitos.info.UdpDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Discovery tells a device's key apart by the exception: a wrong key, or the phone's own probe
 * heard back, must throw.
 */
@RunWith(RobolectricTestRunner.class)
public class AESTest {
    private static final String KEY = "AES_KEY_PLACEHOLDER";
    private static final String ALT_KEY = "ALT_AES_KEY_PLACEHOLDER";

    @Test
    public void readsTheAnswerWithItsKeyAndRefusesOtherText() throws Exception {
        String answer = AES.encryptToBase64("{\"mac\":\"02:00:00:00:00:01\",\"interior_code\":\"H05\"}", KEY);
        // The Base64 text must be one line, with no line wraps inside it.
        assertTrue(!answer.contains("\n"));
        UdpDevices devices = AES.decryptFromBase64(answer, KEY);
        assertEquals("02:00:00:00:00:01", devices.getMac());
        // interior_code H05 in the answer is what makes isH05 true.
        assertTrue(devices.isH05());

        assertThrows(Exception.class, () -> AES.decryptFromBase64(answer, ALT_KEY));
        String probe = AES.encryptToBase64("THUNDER_IP_FOUND", KEY);
        // Even with the right key, the probe text is not a device answer, so reading it must
        // throw.
        assertThrows(Exception.class, () -> AES.decryptFromBase64(probe, KEY));
    }
}

package com.melvinix.vitos.encrypt;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.melvinix.vitos.info.UdpDevices;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with Base64 text, as the UDP discovery messages use. The 128-bit key is
 * the key string's UTF-8 bytes, padded with zeros or cut to 16 bytes.
 */
public class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec getKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /**
     * Returns "" if encryption fails.
     */
    public static String encryptToBase64(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Throws when the text is not Base64, the key is wrong, or the plain text is not a JSON
     * object (such as the phone's own probe).
     */
    public static UdpDevices decryptFromBase64(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));
        byte[] bytes = cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
        String json = new String(bytes, StandardCharsets.UTF_8);
        return new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject(), UdpDevices.class);
    }

}

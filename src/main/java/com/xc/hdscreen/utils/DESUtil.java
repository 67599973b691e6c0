package com.xc.hdscreen.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the web server's encrypted answers: DES/ECB/PKCS5Padding, keyed with the first 8 bytes
 * of the key string (the MD5 hex of the secret).
 */
public class DESUtil {

    /** The UTF-8 plain text of data; throws when the key or the data do not fit. */
    public static String decryptDES(byte[] data, String key) throws Exception {
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}

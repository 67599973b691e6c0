package com.xc.hdscreen.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the web server protocol: the password proof sent in URLs and the DES key of its answers.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lowercase 32-character hex MD5 of the UTF-8 bytes of s. */
    public static String getMD5Encoding(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Hex helpers for MD5 names: md5 digests the UTF-8 bytes of a string and appends each byte through
 * toHex. It returns null for null or empty input, or when MD5 is unavailable.
 */
package com.ixtafen.service.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract class Md5Utils {

    /**
     * Keeps the low 8 bits and pads to two digits: 10 gives "0a", 255 gives "ff".
     */
    public static String toHex(int value) {
        String str = Integer.toHexString(value & 0xFF);
        if (str.length() < 2) str = "0" + str;
        return str;
    }

    public static String md5(String str) {
        try {
            if (str != null && !str.isEmpty()) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(str.getBytes(StandardCharsets.UTF_8));
                byte[] hash = digest.digest();
                StringBuilder hex = new StringBuilder();
                int j = hash.length;
                for (int i = 0; i < j; i++) {
                    int k = hash[i];
                    // Turns a signed byte into 0..255, so -1 becomes 255.
                    if (k < 0) k += 256;
                    if (k < 16) hex.append("0");
                    hex.append(toHex(k));
                }
                return hex.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}

package com.ixtafen.service.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract class Md5Utils {

    /**
     * Keeps the low byte only and pads to two lowercase hex digits: 10 gives "0a", 255 gives "ff".
     */
    public static String toHex(int paramInt) {
        String str = Integer.toHexString(paramInt & 0xFF);
        if (str.length() < 2) str = "0" + str;
        return str;
    }

    /**
     * Returns null for null or empty input, or when MD5 is unavailable. Input is hashed as UTF-8
     * bytes.
     */
    public static String md5(String str) {
        try {
            if (str != null && !str.isEmpty()) {
                MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
                localMessageDigest.update(str.getBytes(StandardCharsets.UTF_8));
                byte[] arrayOfByte = localMessageDigest.digest();
                StringBuilder localStringBuilder = new StringBuilder();
                int j = arrayOfByte.length;
                for (int i = 0; i < j; i++) {
                    int k = arrayOfByte[i];
                    if (k < 0) k += 256;
                    if (k < 16) localStringBuilder.append("0");
                    localStringBuilder.append(toHex(k));
                }
                return localStringBuilder.toString();
            }
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            localNoSuchAlgorithmException.printStackTrace();
        }
        return null;
    }
}

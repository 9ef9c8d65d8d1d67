/*
 * Computes uppercase MD5 hex strings of UTF-8 text through one MessageDigest created at class
 * load, and a class lock serialises its use. If MD5 is unavailable, the digest is null and md5Hex
 * returns an empty string.
 */
package com.bykv.vk.openvk.ez.ez.ez.digest;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.monitor.ExceptionReporter;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHasher {
    /**
     * This is null if creation failed, and md5Hex checks for that before use.
     */
    private static final MessageDigest digest = createDigest();

    private static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOUE7Un0pRD204=",
                    "dsp4", "XOs5uAfp", 17, "cfef8dc3c0e8ac1b3a8be50deb50422b");
            return null;
        }
    }

    private static final char[] hexChars = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private StringHasher() {
    }

    public static String md5Hex(String message) {
        if (digest != null && !TextUtils.isEmpty(message)) {
            byte[] bytes = message.getBytes(Charset.forName("UTF-8"));
            byte[] md5;
            // the shared digest instance is not thread-safe
            synchronized (StringHasher.class) {
                // digest() hashes the bytes and resets the instance, so no partial state carries
                // over to the next caller.
                md5 = digest.digest(bytes);
            }
            return toHex(md5);
        }
        return "";
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            // Returns null here, unlike md5Hex, which returns an empty string for empty input.
            return null;
        }
        char[] buf = new char[bytes.length << 1];
        int index = 0;
        for (byte b : bytes) {
            // For example, byte 0x3C yields '3' and then 'C'.
            buf[index++] = hexChars[(b & 0xF0) >> 4];
            buf[index++] = hexChars[b & 0x0F];
        }
        return new String(buf);
    }
}

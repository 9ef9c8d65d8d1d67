package com.bykv.vk.openvk.ez.ez.ez.digest;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.monitor.ExceptionReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {
    public static String hashFile(File file) {
        return hashFile(file, null);
    }

    public static String hashFile(File file, String ext) {
        // Directories and missing paths skip hashing and fall through to the empty-string result.
        if (file.isFile()) {
            InputStream in = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new BufferedInputStream(new FileInputStream(file));
                byte[] buffer = new byte[1024];
                for (int size; (size = in.read(buffer, 0, buffer.length)) != -1; ) {
                    digest.update(buffer, 0, size);
                }
                // A non-empty ext is fed in after all the file bytes, encoded in the platform
                // default charset, so the digest covers the content followed by ext.
                if (!TextUtils.isEmpty(ext))
                    digest.update(ext.getBytes());
                // The stream is closed here on success, while the catch block closes it on
                // failure.
                in.close();
                return toHex(digest.digest());
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOUE7Un0pRD204=",
                        "fechkCu5ZdeFWA==", "XOs5swqwbOqkH+BUmBmTKVf6", 858, "be52df4c4b6fb82c6d6646b7d77404c3");
            }
        }

        // An empty string stands for both "not a file" and "hashing failed".
        return "";
    }

    private static String toHex(byte[] digest) {
        if (digest != null && digest.length > 0) {
            char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            // Each byte becomes two hex chars, so a 16-byte MD5 gives 32 lowercase chars.
            char[] buf = new char[digest.length << 1];
            int index = 0;
            for (byte b : digest) {
                // The mask after the unsigned shift keeps only the high nibble; for example, byte
                // 0xAB (-85) yields 'a' and then 'b'.
                buf[index++] = digits[(b >>> 4) & 0xF];
                buf[index++] = digits[b & 0xF];
            }

            return new String(buf);
        }

        return "";
    }
}

/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or an empty string for null or
 * empty input or when MD5 is unavailable.
 */
package io.agora.rtc.lib.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {
    public static String md5(String srcStr) {
        if (TextUtils.isEmpty(srcStr)) {
            return "";
        }

        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(srcStr.getBytes());

            String md5Str = "";
            for (byte temp : b) {
                // Masking turns a negative byte such as -1 into 255 ("ff"), and bytes below 16 get
                // a leading zero, so each byte gives two characters and the result has 32.
                String s = Integer.toHexString(temp & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                md5Str += s;
            }
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}

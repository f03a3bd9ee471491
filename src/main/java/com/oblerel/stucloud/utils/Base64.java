package com.oblerel.stucloud.utils;

/**
 * Base64 text of bytes, as stored in the preferences and carried by the remote login QR codes.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Returns the decoded bytes, or no bytes when the text is not Base64.
     */
    public static byte[] decode(String text) {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}

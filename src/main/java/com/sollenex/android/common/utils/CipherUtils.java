package com.sollenex.android.common.utils;

/**
 * Decrypts the trade page's patch files (manifest and scripts). The app holds no key for them,
 * so nothing is decrypted and the text stays unread (null).
 */
public class CipherUtils {

    public static String decrypt(String content, String key, String iv) {
        return null;
    }
}

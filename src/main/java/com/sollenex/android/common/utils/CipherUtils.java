package com.sollenex.android.common.utils;

/**
 * The trade page's patch files (manifest and scripts) come encrypted under a key that the first
 * commit hides; no key is known here, so nothing is decrypted and the text stays unread (null).
 */
public class CipherUtils {

    public static String decrypt(String content, String key, String iv) {
        return null;
    }
}

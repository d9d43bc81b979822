package com.sollenex.android.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's encrypted answers are keyed by the app's key and a postfix: the day the request
 * was made, so an answer is read with the postfix of its own request.
 */
public class CryptoUtils {

    public static String getPostFix() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}

package com.sollenex.gear.common.js;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text handed to a page's callback in the form of JavaScript's encodeURIComponent, so the page
 * reads it back with decodeURIComponent whatever characters it holds.
 */
public final class JsStringEncoder {

    private JsStringEncoder() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}

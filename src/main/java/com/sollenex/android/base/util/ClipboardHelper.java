/*
 * Puts plain text on the system clipboard and reads back the first item of the current clip;
 * copyText and setText both go through copy.
 */
package com.sollenex.android.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain text on the system clipboard.
 */
public class ClipboardHelper {

    public static void copy(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null text becomes an empty clip rather than being skipped, so it still replaces
            // what was on the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text.toString()));
        }
    }

    public static void copyText(Context context, String text) {
        copy(context, text);
    }

    public static void setText(Context context, String text) {
        copy(context, text);
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    public static String getText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The item count is checked first because getItemAt(0) fails on a clip with no items.
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        // getText() is null for an item that holds only a URI or intent, so null is returned then
        // too.
        return text == null ? null : text.toString();
    }
}

package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.sollenex.android.community.model.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Text helpers. Lengths count a character outside ASCII (such as a Chinese one) as 2 and an ASCII
 * one as 1, so a limit of 16 allows 8 Chinese characters.
 */
public class StringUtils {

    /** Width of one length unit of a name in a list row, in px at density 1. */
    private static final int UNIT_WIDTH_DP = 8;

    public static int getLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits; "" for null.
     */
    public static String digest(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Letters (any script), digits, "_" and "-" only; false for empty text.
     */
    public static boolean hasNoSpecialChar(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[\\p{L}\\p{N}_-]+");
    }

    /**
     * A user name: 2 to 20 length units without special characters.
     */
    public static boolean isValidName(String name) {
        int length = getLength(name);
        return hasNoSpecialChar(name) && length >= 2 && length <= 20;
    }

    /**
     * The user's screen name, cut with "…" so that it leaves a third of the row's width for the
     * time beside it. A row not laid out yet (width 0) gets the whole name.
     */
    public static String formatUserName(User user, Date createdAt, int rowWidth) {
        String name = user == null || user.getScreenName() == null ? "" : user.getScreenName();
        if (rowWidth <= 0) {
            return name;
        }
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        int maxUnits = (int) (rowWidth * 2 / 3 / (UNIT_WIDTH_DP * density));
        if (getLength(name) <= maxUnits) {
            return name;
        }
        StringBuilder cut = new StringBuilder();
        int units = 0;
        for (int i = 0; i < name.length(); i++) {
            int unit = name.charAt(i) < 128 ? 1 : 2;
            if (units + unit > maxUnits - 1) {
                break;
            }
            cut.append(name.charAt(i));
            units += unit;
        }
        return cut.append('…').toString();
    }

    public static String formatScreenName(User user, Date createdAt, int rowWidth) {
        return formatUserName(user, createdAt, rowWidth);
    }

    public static String buildScreenName(User user, Date createdAt, int rowWidth) {
        return formatUserName(user, createdAt, rowWidth);
    }
}

/*
 * Scans the html for img tags left to right, remembering where the last picture ended. Each kept
 * tag first flushes the html before it as a text item and then becomes a picture item. Tags
 * mentioning emoji are passed over without moving that point, so they end up inside the next text
 * item.
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.sollenex.android.community.model.SNBTextItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cuts a status's html text into the items that the detail shows one below the other: the text
 * between pictures (1001), each picture (1002) and each gif (1003). Emoji stay in the text.
 */
public class TextParser {

    /**
     * Group 1 is the src value; the match is case-insensitive, so IMG and SRC match as well.
     */
    private static final Pattern IMAGE = Pattern.compile("<img\\b[^>]*?src=\"([^\"]+)\"[^>]*>", Pattern.CASE_INSENSITIVE);

    public static List<SNBTextItem> parse(String text) {
        List<SNBTextItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return items;
        }
        Matcher matcher = IMAGE.matcher(text);
        int start = 0;
        while (matcher.find()) {
            if (matcher.group().contains("emoji")) {
                continue;
            }
            addText(items, text.substring(start, matcher.start()));
            String url = matcher.group(1);
            SNBTextItem picture = new SNBTextItem();
            // Example: src "a/B.GIF" lowercases to contain ".gif", so the type is 1003.
            picture.setType(url.toLowerCase().contains(".gif") ? 1003 : 1002);
            picture.setUrl(url);
            picture.setOriginText(matcher.group());
            items.add(picture);
            start = matcher.end();
        }
        addText(items, text.substring(start));
        return items;
    }

    private static void addText(List<SNBTextItem> items, String html) {
        // Html holding only line breaks and whitespace adds no item.
        if (TextUtils.isEmpty(html.replaceAll("<br\\s*/?>", "").trim())) {
            return;
        }
        SNBTextItem item = new SNBTextItem();
        item.setType(1001);
        item.setOriginText(html);
        items.add(item);
    }
}

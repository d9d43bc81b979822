package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.common.UrlRouter;

/**
 * The html of posts and comments as text: links (users, stocks, topics, pages) become spans that a
 * tap opens through UrlRouter, or plain text when links are off; images (emoji and stock icons)
 * become inline squares of the icon size given (in px, kept between 8 and 40 dp). Search results
 * mark their keywords with em tags, which highlight turns into the highlight colour.
 */
public class SNBHtmlUtil {

    static final String HIGHLIGHT_COLOR = "#1E88E5";

    /**
     * The post text; null gives empty text.
     */
    public static Spanned fromHtml(CharSequence html, final Context context, boolean linkable, int iconSize) {
        if (html == null) {
            return new SpannableStringBuilder();
        }
        float density = context.getResources().getDisplayMetrics().density;
        final int size = Math.round(Math.max(8 * density, Math.min(40 * density, iconSize)));
        Html.ImageGetter images = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable icon = new ColorDrawable(0xFFE0E0E0);
                icon.setBounds(0, 0, size, size);
                return icon;
            }
        };
        Spanned parsed = Html.fromHtml(html.toString(), images, null);
        SpannableStringBuilder text = new SpannableStringBuilder(parsed);
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.removeSpan(link);
            if (linkable) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        UrlRouter.open(link.getURL(), widget.getContext());
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(android.graphics.Color.parseColor(HIGHLIGHT_COLOR));
                        paint.setUnderlineText(false);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Html ends paragraphs with line breaks; a post doesn't end with empty lines.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }

    /** Icons as tall as post text at the standard font size. */
    private static int textSize(Context context) {
        return Math.round(FontSizeUtil.getTextSize(1) * context.getResources().getDisplayMetrics().density);
    }

    public static Spanned fromHtml(String html, Context context) {
        return fromHtml(html, context, true, textSize(context));
    }

    public static Spanned fromHtml(String html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable, textSize(context));
    }

    /** Icons as tall as the view's text. */
    public static Spanned fromHtml(String html, Context context, TextView view) {
        return fromHtml(html, context, true, Math.round(view.getTextSize()));
    }

    /** Links active, icons of the given size, for the view's text. */
    public static Spanned fromHtml(String html, Context context, TextView view, int iconSize) {
        return fromHtml(html, context, true, iconSize);
    }

    public static Spanned fromHtmlForView(String html, Context context, TextView view) {
        return fromHtml(html, context, view);
    }

    public static Spanned fromHtmlWithFontSize(String html, Context context, TextView view, int iconSize) {
        return fromHtml(html, context, true, iconSize);
    }

    public static Spanned fromHtmlText(String html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable);
    }

    public static Spanned htmlToSpanned(String html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable);
    }

    public static Spanned htmlToSpannedWithSize(CharSequence html, Context context, boolean linkable, int iconSize) {
        return fromHtml(html, context, linkable, iconSize);
    }

    public static Spanned parseHtml(String html, Context context) {
        return fromHtml(html, context, true);
    }

    public static Spanned parseHtml(String html, Context context, boolean linkable, int iconSize) {
        return fromHtml(html, context, linkable, iconSize);
    }

    public static Spanned formatHtml(String html, Context context, boolean linkable, int iconSize) {
        return fromHtml(html, context, linkable, iconSize);
    }

    public static Spanned format(CharSequence html, Context context, boolean linkable, int iconSize) {
        return fromHtml(html, context, linkable, iconSize);
    }

    public static Spanned formatText(String html, Context context, boolean linkable, int iconSize) {
        return fromHtml(html, context, linkable, iconSize);
    }

    public static Spanned fromPaidMentionHtml(String html, Context context, boolean linkable, int iconSize) {
        return fromHtml(html, context, linkable, iconSize);
    }

    public static Spanned fromTopicHtml(String html, Context context, boolean linkable, int iconSize) {
        return fromHtml(html, context, linkable, iconSize);
    }

    /**
     * Keywords marked with em tags take the highlight colour; null gives "".
     */
    public static String highlight(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?i)<em>", "<font color=\"" + HIGHLIGHT_COLOR + "\">")
                .replaceAll("(?i)</em>", "</font>");
    }

    public static String highlightKeyword(String html) {
        return highlight(html);
    }

    /** A search result's title in bold, its keywords highlighted. */
    public static String formatTitle(String title) {
        return "<b>" + highlight(title) + "</b>";
    }

    /** Text shown as it is inside html: &lt;, &gt;, &amp;, quotes. */
    public static String escape(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}

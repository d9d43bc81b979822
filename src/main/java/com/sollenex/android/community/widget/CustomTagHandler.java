/*
 * Handles the custom tags that Html.fromHtml passes to a TagHandler, turning them into spans on
 * the text being built. An opening tag leaves a zero-width marker at the current end of the text;
 * the matching closing tag finds that marker, removes it and applies the real span from the
 * marker's position to the current end. androidP tags instead insert line breaks so paragraphs end
 * with one blank line. Tags not matched here are ignored.
 */
package com.sollenex.android.community.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler {

    public CustomTagHandler() {
        super();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        if(tag.equalsIgnoreCase("center")) {
            if(opening) {
                markSpanStart(editable, new CenterMarker());
            } else {
                closeSpan(editable, CenterMarker.class, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
            }
        } else if(tag.equalsIgnoreCase("gray")) {
            if(opening) {
                markSpanStart(editable, new GrayMarker());
            } else {
                closeSpan(editable, GrayMarker.class,  new ForegroundColorSpan(Color.parseColor("#aaaaaa")));
            }
        } else if(tag.equalsIgnoreCase("size")) {
            if(opening) {
                markSpanStart(editable, new SizeMarker());
            } else {
                // AbsoluteSizeSpan with dip set to true, so the text is 14dp.
                closeSpan(editable, SizeMarker.class, new AbsoluteSizeSpan(14, true));
            }
        } else if(tag.equalsIgnoreCase("androidP")) {
            if(opening) {
                appendLineBreak(editable);
            } else {
                appendLineBreak(editable);
            }
        } else if(tag.equalsIgnoreCase("author")) {
            if(opening) {
                // author and friend reuse SizeMarker as their marker and close with a bordered tag
                // span whose border and text share one color.
                markSpanStart(editable, new SizeMarker());
            } else {
                closeSpan(editable, SizeMarker.class, new BorderedTagSpan(26, 16, "#447bd7", "#447bd7"));
            }
        } else if(tag.equalsIgnoreCase("friend")) {
            if(opening) {
                markSpanStart(editable, new SizeMarker());
            } else {
                closeSpan(editable, SizeMarker.class, new BorderedTagSpan(26, 16, "#ff7700", "#ff7700"));
            }
        }
    }

    private static void markSpanStart(Editable editable, Object markerObject) {
        int len = editable.length();
        // A SPAN_MARK_MARK span whose start equals its end marks an open tag; findOpenSpan
        // recognises open markers by this exact flag.
        editable.setSpan(markerObject, len, len, Spanned.SPAN_MARK_MARK);
    }

    private static void closeSpan(Editable editable, Class<?> markerClass, Object replacementSpan) {
        int len = editable.length();
        Object marker = findOpenSpan((Spanned) editable, markerClass);
        int where = editable.getSpanStart(marker);
        editable.removeSpan(marker);
        // An empty element, opened and closed at the same length, leaves no span.
        if(where != len) {
            editable.setSpan(replacementSpan, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static Object findOpenSpan(Spanned text, Class<?> kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        if(spans.length == 0) {
            return null;
        } else {
            // Walks the array from its last element backwards and returns the first marker still
            // flagged SPAN_MARK_MARK; null when none is found.
            for(int i = spans.length; i > 0; i--) {
                if(text.getSpanFlags(spans[i - 1]) == Spanned.SPAN_MARK_MARK) {
                    return spans[i - 1];
                }
            }

            return null;
        }
    }

    /**
     * Adds newlines so the text ends in a blank line without stacking more: "abc" becomes
     * "abc\n\n", "abc\n" gets one more newline, and text already ending in two newlines, or in a
     * newline after an image span, is left alone. Empty text gets nothing, so a leading tag adds
     * no blank line.
     */
    private static void appendLineBreak(Editable text) {
        int len = text.length();
        if(len >= 1 && text.getSpans(len - 1, len, ImageSpan.class).length >= 1) {
            text.append("\n");
        } else if(len >= 1 && text.charAt(len - 1) == 10) {
            if(len > 2 && text.getSpans(len - 2, len, ImageSpan.class).length >= 1) {
                return;
            } else if(len > 2 && text.charAt(len - 2) == 10) {
                return;
            } else {
                text.append("\n");
            }
        } else if(len != 0) {
            text.append("\n\n");
        }
    }

    /**
     * The marker classes are private, so getSpans by their class only finds markers placed by this
     * handler.
     */
    private static class CenterMarker {
        private CenterMarker() {
        }
    }

    private static class GrayMarker {
        private GrayMarker() {
        }
    }

    private static class SizeMarker {
        private SizeMarker() {
        }
    }
}

/*
 * Marks the first occurrence of a substring in a SpannableStringBuilder with a StyleSpan and a
 * ClickableSpan. highlightText finds the range, then passes it to applyStyle and
 * applyClickableSpan in turn. Each helper checks the builder and the range before calling setSpan,
 * and returns the same builder it was given.
 */
package com.sollenex.android.base.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan

class SpannableUtils {

    companion object {

        @JvmStatic
        fun highlightText(builder: SpannableStringBuilder?,
                        originStr: String,
                        style: Int?,
                        clickSpan: ClickableSpan?):
        SpannableStringBuilder? {

            var resultBuilder = builder
            // Only the first match counts. When originStr is absent, indexOf gives -1, so the
            // start is negative and both helpers return the builder untouched.
            val startIndex = builder.toString().indexOf(originStr)

            // The end is exclusive: for "Read terms" and "terms", start 5 gives end 10.
            val lastIndex = startIndex + originStr.length

            if (style != null) {
                resultBuilder = applyStyle(resultBuilder, startIndex, lastIndex, style)
            }

            return applyClickableSpan(resultBuilder, startIndex, lastIndex, clickSpan)
        }

        @JvmStatic
        fun applyStyle(builder: SpannableStringBuilder?, start: Int, end: Int, style: Int):
            SpannableStringBuilder? {

            // A null builder or a range outside 0..length is skipped rather than passed to
            // setSpan.
            if (builder == null || start < 0 || end < start || end > builder.length) return builder

            val styleSpan = StyleSpan(style)

            builder.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return builder
        }

        @JvmStatic
        fun applyClickableSpan(builder: SpannableStringBuilder?,
                               start: Int,
                               end: Int,
                               clickableSpan: ClickableSpan?):
            SpannableStringBuilder? {

            if (builder == null || start < 0 || end < start || end > builder.length) return builder

            // A null span leaves the builder unchanged.
            clickableSpan?.let {
                builder.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return builder
        }
    }


}

/*
 * Caps text length for an EditText, measuring length with StringUtils.getLength rather than char
 * count. Input that would pass the cap is cut to its longest prefix that still fits.
 */
package com.sollenex.android.base.util;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {
    private int maxLength;

    public MaxLengthInputFilter(int maxLength){
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // The room left is the limit minus the existing text, not counting the range being
        // replaced. When nothing is left the whole input is rejected. Example: max 16, existing
        // text measuring 10, nothing replaced, gives num 6; if the first 4 chars measure 7, the
        // first 3 are kept.
        int destLength = StringUtils.getLength(dest) - StringUtils.getLength(dest.subSequence(dstart, dend));
        if (destLength >= maxLength) {
            return "";
        } else {
            int num = maxLength - destLength;
            // keep the longest prefix of the input that still fits
            for (int i = 0; i <= source.length(); i++) {
                if (StringUtils.getLength(source.subSequence(0, i)) > num) {
                    return source.subSequence(0, i - 1);
                }
            }

            // Null tells Android to accept the input unchanged, which happens only when the whole
            // source fits.
            return null;
        }
    }
}

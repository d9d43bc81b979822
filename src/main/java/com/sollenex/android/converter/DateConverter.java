/*
 * Converts between epoch-millisecond Long values and Date; a null argument to either method throws
 * a NullPointerException.
 */
package com.sollenex.android.converter;

import java.util.Date;

public class DateConverter {

    public Date toDate(Long timestamp) {
        return new Date(timestamp);
    }

    public Long toTimestamp(Date date) {
        return date.getTime();
    }
}

/*
 * Declares four constants with no fields, values or behavior of their own.
 */
package com.sollenex.android.stock.view

enum class StockBigEventEnum {
    MOREDATA,
    ELLIPSIS,
    CALENDAR,
    DEAULF
}

package com.sollenex.android.stock.event;

/**
 * The quote list settings (columns, gesture mode) changed: lists rebuild their columns.
 */
public class StockSettingChangeEvent {
}

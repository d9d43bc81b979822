package com.sollenex.android.stock.event;

/**
 * The up/down colours of quotes changed (red-up or green-up, day or night): lists redraw.
 */
public class StockColorChangeEvent {
}

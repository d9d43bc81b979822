package com.sollenex.android.stockchart.view.pankou;

/**
 * What was clicked on the order book (盘口): the level-2 offer, the main-device setting, the
 * full order book or all transactions.
 */
public enum PanKouClickViewEnum {
    GETLEVEL2, SETMAINDEVICE, FULLPANKOU, ALLTRANS
}

package com.sollenex.android.trade.model;

/**
 * An order an account placed (a trust deed), as the trade records list it.
 */
public class TrustDeed {
}

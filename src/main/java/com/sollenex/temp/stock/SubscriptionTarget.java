/*
 * Empty marker type for what a push client subscribes to.
 */
package com.sollenex.temp.stock;

public interface SubscriptionTarget {}

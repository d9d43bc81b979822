package com.sollenex.temp.stock;

/**
 * A change of a quote, from the quote push channel or the quote detail API. It carries the
 * snapshot's fields, so a quote can be updated from it as from a snapshot; fields the source left
 * out stay null.
 */
public class QuoteUpdate extends QuoteSnapshot {
}

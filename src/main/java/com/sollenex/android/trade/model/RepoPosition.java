package com.sollenex.android.trade.model;

/**
 * A reverse-repo holding of an account, listed apart from its stock positions in the trade records.
 */
public class RepoPosition {
}

package com.sollenex.android.common.model;

/**
 * A watch-list group as the group editor shows it; mIsDelete tells whether the user may delete it.
 */
public class BaseGroupInfo {

    public long mId;
    public String mName;
    public int mOrderId;
    public boolean mIsDelete;

}

package com.sollenex.android.community.contract;

/**
 * The likes that the signed-in user received ("赞过我的").
 */
public interface LikeContract {

    interface View {
        /** No like came in: the list shows its empty state. */
        void showEmptyView();
    }
}

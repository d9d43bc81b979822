package com.sollenex.android.community.contract;

import com.sollenex.android.base.Presenter;

/**
 * The status editor's presenter: started when the editor's views exist, destroyed with the screen.
 */
public interface PostStatusContract extends Presenter {

    void destroy();

    @Override
    default void stop() {
        destroy();
    }
}

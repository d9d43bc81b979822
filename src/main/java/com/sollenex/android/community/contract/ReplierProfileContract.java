package com.sollenex.android.community.contract;

import com.sollenex.android.community.model.User;

/**
 * A replier's page for paid questions: the user, whether they are verified by real name, and
 * their balance.
 */
public interface ReplierProfileContract {

    interface View {
        void showUser(User user);

        /** The presenter's isVerified() has changed. */
        void updateVerifyStatus();

        void showBalance(float balance);
    }

    interface Presenter extends com.sollenex.android.base.Presenter {
        boolean isVerified();

        void release();

        @Override
        default void stop() {
            release();
        }
    }
}

/*
 * Four click-callback interfaces with the same signature, each taking the clicked View, nested in
 * one holder class.
 */
package com.sollenex.stock.option.widget;

import android.view.View;

public class ViewCallbacks {
    public interface ViewCallbackA {
        void onViewClick(View v);
    }

    public interface ViewCallbackB {
        void onViewClick(View v);
    }

    public interface ViewCallbackC {
        void onViewClick(View v);
    }

    public interface ViewCallbackD {
        void onViewClick(View v);
    }
}

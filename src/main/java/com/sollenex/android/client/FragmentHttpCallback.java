package com.sollenex.android.client;

import android.support.v4.app.Fragment;

import com.sollenex.android.foundation.http.HttpCallback;

/**
 * A callback bound to a fragment: the outcome is delivered only while the fragment is attached
 * to its activity.
 */
public class FragmentHttpCallback<T> extends HttpCallback<T> {

    private final Fragment fragment;

    public FragmentHttpCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isActive() {
        return fragment.isAdded() && fragment.getActivity() != null && !fragment.isDetached();
    }
}

package com.sollenex.android.base.http;

import android.app.Activity;

import com.sollenex.android.base.util.ToastUtils;

/**
 * Binding a Weibo account. The Weibo SDK is not part of this app, so authorization is not
 * available: the user is told, and the callback is never called.
 */
public class WeiboAuthorize extends BaseAuthorize {

    public WeiboAuthorize(Activity activity, AuthCallback callback) {
        super(activity, callback);
    }

    @Override
    public void authorize() {
        ToastUtils.showToast("微博授权不可用");
    }

    @Override
    public void fetchUserInfo(AuthCallback done) {
        ToastUtils.showToast("微博授权不可用");
    }
}

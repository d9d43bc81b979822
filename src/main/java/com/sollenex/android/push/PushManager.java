/*
 * Lazily created singleton that wraps MiPushClient. register passes the app id and secret through
 * unchanged. setAlias and unsetAlias both build the alias as a digest of the user id's decimal
 * string, so a given user id always maps to the same alias and can be unset with it.
 */
package com.sollenex.android.push;

import android.app.Application;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.sollenex.android.base.util.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushManager {

    private static PushManager instance;

    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private PushManager() {
    }

    public void register(Application application, String xiaomiApiId, String xiaomiApiSecret) {
        MiPushClient.registerPush(application, xiaomiApiId, xiaomiApiSecret);
    }

    public void setAlias(Context context, long userId) {
        // For example, userId 42 is digested as the string "42"; unsetAlias must derive the alias
        // the same way to remove it.
        String alias = StringUtils.digest(String.valueOf(userId));
        String extraMsg = "extra message";
        MiPushClient.setAlias(context, alias, extraMsg);
    }

    public void unsetAlias(Context context, long userId) {
        String alias = StringUtils.digest(String.valueOf(userId));
        String extraMsg = "extra message";
        MiPushClient.unsetAlias(context, alias, extraMsg);
    }
}

/*
 * Checks that signing in registers a push alias and signing out removes it. The push SDK client is
 * replaced with RecordingPushClient through a Robolectric shadow; instrumentedPackages lets that
 * SDK package be shadowed. The test first verifies the account, then logs in with the session
 * token, and expects the alias to be StringUtils.digest of the uid that login returns. Calls go
 * into a static list that is cleared after verification, so index 0 must be the set from login and
 * index 1 the unset from logout.
 */
package com.sollenex.android.push;

import android.content.Context;

import com.google.gson.JsonElement;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.util.StringUtils;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.model.LoginResponse;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign-in names the user to the push service by alias; sign-out takes the alias back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushAliasTest.RecordingPushClient.class, instrumentedPackages = "com.xiaomi.mipush.sdk")
public class PushAliasTest {

    /** Records the aliases that the app asks the push SDK for. */
    @Implements(MiPushClient.class)
    public static class RecordingPushClient {
        /**
         * Static because the shadowed methods are static. The list outlives a single test, which
         * is why it is cleared before login.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        public static void setAlias(Context context, String alias, String category) {
            // Only the alias is recorded; context and category are ignored.
            calls.add("set " + alias);
        }

        @Implementation
        public static void unsetAlias(Context context, String alias, String category) {
            calls.add("unset " + alias);
        }
    }

    @After
    public void tearDown() {
        // Logging out and restoring the environment here runs even when an assertion fails, so a
        // signed-in account does not carry into other tests.
        AccountManager.getInstance().logout();
        AppStart.backToProduction();
    }

    /**
     * Stores whichever arrives, the response or the error, so a wait for a non-null value also
     * ends on failure. The later cast to LoginResponse then fails with the error's class.
     */
    private static <T> HttpCallback<T> into(AtomicReference<Object> box) {
        return new HttpCallback<T>() {
            @Override
            public void onResponse(T response) {
                box.set(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                box.set(error);
            }
        };
    }

    @Test
    public void signInSetsTheUsersAliasAndSignOutUnsetsIt() throws Exception {
        AppStart.startWithStandIn();
        AccountManager accounts = AccountManager.getInstance();
        AtomicReference<Object> verified = new AtomicReference<>();
        // Login below reads the session token from FoundationManager, so verification is awaited
        // first.
        accounts.verify("alice", null, "alice-secret", null, PushAliasTest.<JsonElement>into(verified));
        Wait.until(() -> verified.get() != null);
        RecordingPushClient.calls.clear();
        AtomicReference<Object> login = new AtomicReference<>();
        accounts.login(FoundationManager.getInstance().getSessionToken(), "1.0", "key", "secret",
                PushAliasTest.<LoginResponse>into(login));
        Wait.until(() -> login.get() != null);
        long uid = ((LoginResponse) login.get()).getUid();
        assertTrue(uid > 0);
        // The alias is the digest of the uid's decimal text, not the uid itself.
        String alias = StringUtils.digest(String.valueOf(uid));
        assertEquals("set " + alias, RecordingPushClient.calls.get(0));

        accounts.logout();
        // The unset is read right after logout with no wait, so it must be recorded during the
        // logout call.
        assertEquals("unset " + alias, RecordingPushClient.calls.get(1));
    }
}

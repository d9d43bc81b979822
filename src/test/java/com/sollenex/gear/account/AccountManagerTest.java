package com.sollenex.gear.account;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.Wait;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.UserSession;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.gear.account.model.LoginResponse;
import com.sollenex.server.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Signing in through the backend stand-in, and what the account then allows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTest {

    /**
     * The singleton keeps its state from one test to the next, which is why setUp logs out.
     */
    private final AccountManager accounts = AccountManager.getInstance();

    @Before
    public void setUp() throws Exception {
        FoundationManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                        .setEnvironment(BackendStandIn.start().getBaseUrl())
                        .setHosts(Collections.singletonList("app.example"))
                        .build());
        // nanoTime gives each test its own device id.
        String device = "device-" + System.nanoTime();
        FoundationManager.getInstance().setSession(new UserSession() {
            @Override
            public String getDeviceId() {
                return device;
            }
        });
        // Called only so that ApiManager's instance exists before any request.
        ApiManager.getInstance();
        accounts.logout();
    }

    /**
     * Success and failure land in the same box, so a wait for a non-null value ends either way.
     * The caller tells the two apart with instanceof.
     */
    private static <T> HttpCallback<T> into(AtomicReference<Object> box) {
        return new HttpCallback<T>() {
            @Override
            public void onSuccess(T response) {
                box.set(response);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                box.set(error);
            }
        };
    }

    private Object signIn(String user, String password) throws InterruptedException {
        // The session token is read before verify and passed to login afterwards.
        String session = FoundationManager.getInstance().getSessionToken();
        AtomicReference<Object> verified = new AtomicReference<>();
        accounts.verify(user, null, password, null, AccountManagerTest.<JsonElement>into(verified));
        Wait.until(() -> verified.get() != null);
        // A refused verify is returned at once, and login is never attempted.
        if (verified.get() instanceof SNBFClientException) {
            return verified.get();
        }
        AtomicReference<Object> login = new AtomicReference<>();
        accounts.login(session, "1.0", "key", "secret", AccountManagerTest.<LoginResponse>into(login));
        Wait.until(() -> login.get() != null);
        return login.get();
    }

    @Test
    public void knownUserSignsInAndGetsTheirPrivileges() throws Exception {
        Object outcome = signIn("alice", "alice-secret");
        assertEquals(1001, ((LoginResponse) outcome).getUid());
        assertTrue(accounts.isLoggedIn());
        // The same uid 1001 reaches SNBAccountManager and EventTracker, the tracker holding it as
        // a string.
        assertEquals(1001, SNBAccountManager.getInstance().getUserId());
        assertEquals("1001", com.sollenex.android.events.EventTracker.getUserId());
        // Without privileges there is no Shanghai level 2, and the level for type 11 on SH is 0.
        assertFalse(accounts.hasShLv2());
        assertEquals(0, accounts.getLevel(11, "SH", true));
        // The seed's users pay for nothing: this test gives its user real-time and Shanghai level-2 quotes.
        JsonObject user = AccountSession.getInstance().getUser();
        // The privileges are read from the stored user object, so saving it back is enough for the
        // checks below to change.
        user.add("privileges", JsonParser.parseString("[\"realtime\",\"sh_lv2\"]"));
        AccountSession.getInstance().saveUser(user);
        assertTrue(accounts.hasShLv2());
        assertFalse(accounts.hasHkLv2());
        // With realtime and sh_lv2 the level is 2 when the third argument is true and 1 when it is
        // false. hk_lv2 is absent, so hasHkLv2 stays false.
        assertEquals(2, accounts.getLevel(11, "SH", true));
        assertEquals(1, accounts.getLevel(11, "SH", false));

        accounts.logout();
        assertTrue(accounts.isAnonymous());
        // Logout resets the tracker's user id to "0" and the level back to 0.
        assertEquals("0", com.sollenex.android.events.EventTracker.getUserId());
        assertEquals(0, accounts.getLevel(11, "SH", true));
    }

    @Test
    public void unknownUserOrWrongPasswordIsRefused() throws Exception {
        // An unknown user and a wrong password give the same code, 20082, so the answer does not
        // say which one was wrong.
        assertEquals("20082", ((SNBFApiError) signIn("mallory", "alice-secret")).getErrorCode());
        assertEquals("20082", ((SNBFApiError) signIn("alice", "guess")).getErrorCode());
        assertFalse(accounts.isLoggedIn());
        // Neither refusal leaves a user id behind.
        assertEquals(0, accounts.getUid());
    }

    @Test
    public void expiredTokenSignsOutAndForgetsBrokerTokens() throws Exception {
        signIn("alice", "alice-secret");
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken("a-1", "w-1"));
        // Token expiry alone signs out and drops the broker token stored for "a-1". AccountService
        // then has no user id.
        LoginRouter.getInstance().onTokenExpired();
        assertFalse(accounts.isLoggedIn());
        assertNull(LoginRouter.getInstance().getTradeSession("a-1"));
        assertNull(new AccountService().getUserId());
    }
}

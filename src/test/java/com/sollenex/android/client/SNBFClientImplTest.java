/*
 * Drives SNBFClientImpl and ApiManager's HTTP facade against BackendStandIn over real requests,
 * waiting on atomic references that the callbacks fill. setUp starts the backend, builds a client
 * pointed at its base URL with an error listener, and hands that client to FoundationManager. The
 * listener treats two error codes as token errors and records the code it handled, which lets the
 * tests tell token errors from other server errors. The tests cover paging, a post seen by a later
 * get, error codes, cancelling, and a callback whose owner is gone.
 */
package com.sollenex.android.client;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.Wait;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.parser.PagedGroup;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.server.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The client and the API facade against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SNBFClientImplTest {

    /**
     * setUp rebuilds this for each test, so a header set by one test stays on that test's
     * instance.
     */
    private SNBFClientImpl client;
    /**
     * handleApiError sets this, so it stays null while the listener has handled no error.
     */
    private final AtomicReference<String> handledToken = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        ApiManager.getInstance();
        BackendStandIn standIn = BackendStandIn.start();
        client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setAppName("sample")
                .setEnvironment(standIn.getBaseUrl())
                .setUserAgent("Sample Android test")
                .setHosts(Arrays.asList("tc.app.example", "app.example"))
                .setErrorListener(new ClientErrorListener() {
                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public boolean isTokenError(String errorCode) {
                        // Only these two codes count as token errors, so the failed login test
                        // expects handledToken to stay null.
                        return "400012".equals(errorCode) || "400016".equals(errorCode);
                    }

                    @Override
                    public void handleApiError(SNBFApiError apiError) {
                        handledToken.set(apiError.getErrorCode());
                        // The rewritten description is read back as the error's message in the
                        // token test, which shows the listener runs before the callback receives
                        // the error.
                        apiError.setErrorDescription("sign in again");
                    }

                    @Override
                    public void onGc() {
                    }
                })
                .build();
        FoundationManager.getInstance().init(RuntimeEnvironment.getApplication(), client);
    }

    /**
     * Puts either the parsed JSON or the exception into the same box, so a test can wait for any
     * outcome and then cast to the type it expects.
     */
    private static HttpCallback<JsonElement> into(AtomicReference<Object> box) {
        return new HttpCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement response) {
                box.set(response);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                box.set(error);
            }
        };
    }

    @Test
    public void getThroughTheFacadeIsFilteredAndPagedIntoTheCallbacksModel() throws Exception {
        AtomicReference<ArrayList<Comment>> comments = new AtomicReference<>();
        // The result is a PagedGroup: the page holds one comment while the total count is 2 and
        // hasMore is true, so the list carries paging fields besides its items.
        ApiManager.getHttpClient().getStatusComments(5001L, 0, 0L, 1, 0, new HttpCallback<ArrayList<Comment>>() {
            @Override
            public void onResponse(ArrayList<Comment> response) {
                comments.set(response);
            }
        });
        // The callback runs on another thread, so the test polls until it has filled the
        // reference.
        Wait.until(() -> comments.get() != null);
        ArrayList<Comment> page = comments.get();
        assertEquals(1, page.size());
        assertEquals(5001, page.get(0).getStatusId());
        assertEquals("Input costs are up though.", page.get(0).getText());
        assertEquals(2, ((PagedGroup<Comment>) page).getTotalCount());
        assertTrue(((PagedGroup<Comment>) page).hasMore());
    }

    @Test
    public void postIsSeenByALaterGet() throws Exception {
        // Alice's favourite state: a favourite is its user's.
        client.setHeader("Cookie", "xq_a_token=alice-seed-token;u=1001");
        // For this user, the favourite state of post 5002 must start out false.
        AtomicReference<Object> before = new AtomicReference<>();
        ApiManager.getHttpClient().getFavoriteState(5002L, into(before));
        Wait.until(() -> before.get() != null);
        assertFalse(((JsonElement) before.get()).getAsBoolean());

        AtomicReference<Object> stored = new AtomicReference<>();
        ApiManager.getHttpClient().addFavorite(5002L, into(stored));
        Wait.until(() -> stored.get() != null);
        assertTrue(((JsonObject) stored.get()).get("success").getAsBoolean());

        AtomicReference<Object> after = new AtomicReference<>();
        ApiManager.getHttpClient().getFavoriteState(5002L, into(after));
        Wait.until(() -> after.get() != null);
        assertTrue(((JsonElement) after.get()).getAsBoolean());
        // The next test's stand-in starts from the seed's favourites again.
        BackendStandIn.start().stop();
    }

    @Test
    public void serverErrorReachesTheErrorCallbackWithItsCode() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("username", "alice");
        params.put("password", "wrong");
        // This call goes straight through the client rather than the facade. The wrong password is
        // expected to fail with code 20082, which is not a token code, so the listener must leave
        // handledToken null.
        client.post("/login", params, into(outcome), null);
        Wait.until(() -> outcome.get() != null);
        SNBFApiError error = (SNBFApiError) outcome.get();
        assertEquals("20082", error.getErrorCode());
        assertNull(handledToken.get());
    }

    @Test
    public void tokenErrorsGoToTheErrorListenerBeforeTheCallback() throws Exception {
        // An expired token must produce 400012, which handleApiError records, rewriting the
        // description before the callback gets the error.
        client.setHeader("Cookie", "xq_a_token=expired-token-0001;u=1001");
        AtomicReference<Object> expired = new AtomicReference<>();
        ApiManager.getHttpClient().getUserInfo(1001L, into(expired));
        Wait.until(() -> expired.get() != null);
        SNBFApiError error = (SNBFApiError) expired.get();
        assertEquals("400012", error.getErrorCode());
        assertEquals("400012", handledToken.get());
        assertEquals("sign in again", error.getMessage());

        // A token that was never issued yields the other token code, 400016.
        client.setHeader("Cookie", "xq_a_token=never-issued;u=1001");
        AtomicReference<Object> invalid = new AtomicReference<>();
        ApiManager.getHttpClient().getUserInfo(1001L, into(invalid));
        Wait.until(() -> invalid.get() != null);
        assertEquals("400016", ((SNBFApiError) invalid.get()).getErrorCode());
    }

    @Test
    public void cancelledRequestCallsNothing() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The request is cancelled as soon as the call returns. The second request serves only as
        // a point in time by which the first would have answered.
        HttpRequest<JsonElement> request = ApiManager.getHttpClient().getUserInfo(1001L, into(outcome));
        request.cancel();
        AtomicReference<Object> later = new AtomicReference<>();
        ApiManager.getHttpClient().getUserInfo(1002L, into(later));
        Wait.until(() -> later.get() != null);
        assertNull(outcome.get());
        assertTrue(request.isCanceled());
        // The cancelled request reports itself as canceled and not finished, and its callback
        // never fills outcome.
        assertFalse(request.isFinished());
    }

    @Test
    public void callbackOfAGoneOwnerIsNotCalled() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The supplier passed to ClientCallback returns false, which stands for an owner that is
        // gone, so onResponse must not run.
        ApiManager.getHttpClient().getUserInfo(1001L, new ClientCallback<JsonObject>(() -> false) {
            @Override
            public void onResponse(JsonObject response) {
                outcome.set(response);
            }
        });
        AtomicReference<Object> later = new AtomicReference<>();
        ApiManager.getHttpClient().getUserInfo(1002L, into(later));
        Wait.until(() -> later.get() != null);
        // The wait on the 1002 response gives the first request time to deliver before outcome is
        // checked.
        assertEquals(1002, ((JsonObject) later.get()).get("id").getAsLong());
        assertNull(outcome.get());
    }
}

/*
 * Sends getUserInfo through the app's HTTP client to the BackendStandIn server and checks both the
 * answer and the error handling for bad session cookies. setUp starts the server and points the
 * environment at it. tearDown clears the cookie, sets production back and restores the default
 * colour mode, so later tests find the client state they expect.
 */
package com.sollenex.android.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.Wait;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.color.StockColorHelper;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/**
 * The client that the app's start made, pointed at the stand-in through the environment setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppClientTest {

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start().useAsEnvironment();
    }

    @After
    public void tearDown() {
        FoundationManager.getInstance().getHttpClient().setHeader("Cookie", null);
        EnvironmentManager.getInstance().setEnvironment(EnvironmentManager.PRODUCTION);
        // The app's start set the colour mode from its preferences; later tests expect the
        // helper's default.
        StockColorHelper.getInstance().setColorMode(StockColorHelper.MODE_RED_UP);
    }

    /**
     * Makes the asynchronous call and waits up to ten seconds. The result is the JSON answer, the
     * client exception, or null if neither arrived in time, since the wait's result is not
     * checked.
     */
    private static Object getUser(long id) throws InterruptedException {
        AtomicReference<Object> box = new AtomicReference<>();
        ApiManager.getHttpClient().getUserInfo(id, new HttpCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement response) {
                box.set(response);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                box.set(error);
            }
        });
        Wait.until(() -> box.get() != null);
        return box.get();
    }

    @Test
    public void theAppsClientReachesTheServerItsSettingNames() throws Exception {
        assertEquals("alice", ((JsonObject) getUser(1001)).get("screenName").getAsString());
    }

    @Test
    public void theAppsErrorHandlerRewordsAnInvalidTokenAndKeepsAnExpiredOne() throws Exception {
        // A token the server never issued gives code 400016, and the app replaces the server's
        // description with its own wording.
        FoundationManager.getInstance().getHttpClient().setHeader("Cookie", "xq_a_token=never-issued;u=1001");
        SNBFApiError invalid = (SNBFApiError) getUser(1001);
        assertEquals("400016", invalid.getErrorCode());
        assertEquals("遇到错误，请刷新页面重试", invalid.getErrorDescription());

        // An expired token gives code 400012, and its description comes through unchanged as
        // "token expired".
        FoundationManager.getInstance().getHttpClient().setHeader("Cookie", "xq_a_token=expired-token-0001;u=1001");
        SNBFApiError expired = (SNBFApiError) getUser(1001);
        assertEquals("400012", expired.getErrorCode());
        assertEquals("token expired", expired.getErrorDescription());
    }
}

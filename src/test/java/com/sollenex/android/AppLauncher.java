package com.sollenex.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.model.LoginResponse;
import com.sollenex.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a host would: the application from the manifest, then the launcher activity
 * (or the one that -Dlaunch.activity names, with -Dlaunch.extras=key=value,key=value and a
 * fragment's arguments in -Dlaunch.args=key=value), following
 * each activity that it starts. Prints the visible texts of the last screen and saves it as a PNG.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static final String LAUNCHER = "com.sollenex.android.common.splash.SplashActivity";

    @Test
    public void launch() throws Exception {
        // The host's part for services: a bindService creates the manifest's service and hands its
        // onBind binder to the connection, as Android does (Robolectric's real bound services).
        System.setProperty("robolectric.bindRealServices", "true");
        BackendStandIn.start().useAsEnvironment();
        userPart(System.getProperty("launch.user", "alice:alice-secret"));
        brokerPart(System.getProperty("launch.trade_account", ""));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(), System.getProperty("launch.activity", LAUNCHER));
        String extras = System.getProperty("launch.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                // a number ending in L is a long extra (an id that the screen reads as a long)
                if (value.matches("-?\\d+L")) {
                    intent.putExtra(pair.substring(0, eq), Long.parseLong(value.substring(0, value.length() - 1)));
                } else {
                    intent.putExtra(pair.substring(0, eq), value);
                }
            }
        }
        String args = System.getProperty("launch.args", "");
        if (!args.isEmpty()) {
            // A fragment's arguments, as SingleFragmentActivity.createIntent hands them on.
            android.os.Bundle bundle = new android.os.Bundle();
            for (String pair : args.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            intent.putExtra("extra_fragment_args", bundle);
        }
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 8; hop++) {
            ComponentName component = intent.getComponent();
            System.out.println("[launcher] starting " + component.getClassName());
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            intent = null;
            for (int wait = 0; wait < 10 && intent == null; wait++) {
                // The app's background work (start states, requests) runs in real time meanwhile.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                while (intent != null && intent.getComponent() == null) {
                    System.out.println("[launcher] not followed: " + intent);
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[launcher] showing " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File png = new File(System.getProperty("app.target", "target"), "screen.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launcher] saved " + png.getAbsolutePath());
    }

    /**
     * The user's part before the app starts: the permissions it asks for are allowed, and the user
     * ("name:password", empty for none) signed in earlier through the app's sign-in and has picked
     * the stocks to follow then.
     */
    /**
     * -Dlaunch.trade_account=aid:tid: the user bound that broker account earlier on the broker's
     * sign-in page, which stores the account and its write token.
     */
    private static void brokerPart(String account) {
        int colon = account.indexOf(':');
        if (colon <= 0) {
            return;
        }
        com.sollenex.android.trade.model.TradeAccount bound = new com.google.gson.Gson().fromJson(
                "{\"aid\":\"" + account.substring(0, colon) + "\",\"tid\":\"" + account.substring(colon + 1)
                        + "\",\"realAccountId\":\"" + account.substring(0, colon) + "\",\"tradeBroker\":{\"tid\":\""
                        + account.substring(colon + 1) + "\",\"traderName\":\"" + account.substring(colon + 1) + "\"}}",
                com.sollenex.android.trade.model.TradeAccount.class);
        com.sollenex.android.trade.TradeHelper2.applyTradeAccount(bound);
        com.sollenex.android.base.LoginRouter.getInstance().putBrokerToken(
                new com.sollenex.android.trade.model.BrokerAccountToken(bound.getAid(), "launch"));
    }

    private static void userPart(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int colon = user.indexOf(':');
        if (colon <= 0) {
            return;
        }
        final AtomicReference<Object> answer = new AtomicReference<>();
        HttpCallback<JsonObject> verified = new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                AccountManager.getInstance().login(FoundationManager.getInstance().getSessionToken(), "launcher",
                        "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", new HttpCallback<LoginResponse>() {
                            @Override
                            public void onResponse(LoginResponse login) {
                                answer.set(login);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                answer.set(error);
                            }
                        });
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answer.set(error);
            }
        };
        AccountManager.getInstance().verify(user.substring(0, colon), null, user.substring(colon + 1), null, verified);
        for (int wait = 0; wait < 100 && answer.get() == null; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("[launcher] signed in as " + user.substring(0, colon) + ": " + answer.get());
        SnowballPreferences.setFirstShowInterest(app, false);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[screen] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

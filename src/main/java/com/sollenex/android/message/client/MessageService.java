package com.sollenex.android.message.client;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.snowballfinance.messageplatform.io.Command;
import com.snowballfinance.messageplatform.io.Request;
import com.snowballfinance.messageplatform.io.Response;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.stock.CommandChannel;

import rx.Observable;

/**
 * The app's message service: screens bind it for pushed data, and while it runs it sends the
 * scheduled tick that the app's receiver uses to check on it.
 */
public class MessageService extends Service implements CommandChannel {

    public static final String ACTION_SCHEDULED_TICK = "com.sollenex.android.intent.action.SCHEDULED_TICK";

    static final long TICK_INTERVAL = 60 * 1000L;

    /** True from the service's creation to its end. */
    public static volatile boolean isRunning;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(ACTION_SCHEDULED_TICK).setPackage(getPackageName()));
            handler.postDelayed(this, TICK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        handler.postDelayed(tick, TICK_INTERVAL);
    }

    /**
     * Kept running; the system starts it again when it had to stop it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        isRunning = false;
        super.onDestroy();
    }

    /**
     * The quote push connection isn't open in this build: commands are dropped, and requests fail
     * at once, so the quote subscribers poll over HTTP instead.
     */
    @Override
    public void sendCommand(Command command) {
    }

    @Override
    public Observable<Response> sendRequest(Request request) {
        return Observable.error(new IllegalStateException("no quote push connection for " + request.getEndpoint()));
    }
}

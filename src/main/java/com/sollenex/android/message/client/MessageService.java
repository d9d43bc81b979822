package com.sollenex.android.message.client;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.snowballfinance.messageplatform.io.Command;
import com.snowballfinance.messageplatform.io.Request;
import com.snowballfinance.messageplatform.io.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.EnvironmentManager;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.stock.CommandChannel;
import com.sollenex.temp.stock.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.AsyncSubject;

/**
 * The app's message service: screens bind it for pushed data (the quote push connection, opened
 * on the first request), and while it runs it sends the scheduled tick that the app's receiver
 * uses to check on it.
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
        onIo(this::closeSocket);
        io.shutdown();
        super.onDestroy();
    }

    /**
     * Sends a frame that needs no answer (the heartbeat's pong) on the push connection; dropped
     * when there is none.
     */
    @Override
    public void sendCommand(Command command) {
        onIo(() -> write(frameOf(command, 0)));
    }

    /**
     * Sends the request at once (a cancel is sent even when nobody waits for its answer); the
     * answer of the same id comes on the main thread. Without a push connection it fails, so the
     * quote subscribers poll over HTTP instead.
     */
    @Override
    public Observable<Response> sendRequest(Request request) {
        long id = nextId.getAndIncrement();
        AsyncSubject<Response> answer = AsyncSubject.create();
        pending.put(id, answer);
        boolean queued = onIo(() -> {
            if (!write(frameOf(request, id)) && pending.remove(id) != null) {
                answer.onError(new IOException("no quote push connection for " + request.getEndpoint()));
            }
        });
        if (!queued && pending.remove(id) != null) {
            answer.onError(new IOException("the message service has ended"));
        }
        return answer.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the task on the io thread; false once the service has ended.
     */
    private boolean onIo(Runnable task) {
        try {
            io.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    // ---- the push connection: one JSON frame a line on a socket to the push server ----

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, AsyncSubject<Response>> pending = new ConcurrentHashMap<>();
    private Socket socket;
    private Writer writer;

    private static JsonObject frameOf(Command command, long id) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", command.getType().name());
        if (id > 0) {
            frame.addProperty("id", id);
        }
        if (command instanceof Request) {
            frame.addProperty("endpoint", ((Request) command).getEndpoint());
            frame.addProperty("body", new String(((Request) command).getBody(), StandardCharsets.UTF_8));
        } else if (command instanceof Command.QuotePong) {
            frame.addProperty("timestamp", ((Command.QuotePong) command).getTimestamp());
        }
        return frame;
    }

    /**
     * Writes the frame on the io thread, connecting first when needed. False when there is no
     * push server or it can't be reached.
     */
    private boolean write(JsonObject frame) {
        try {
            if (socket == null || socket.isClosed()) {
                connect();
            }
            if (socket == null) {
                return false;
            }
            writer.write(frame.toString());
            writer.write('\n');
            writer.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.INSTANCE.e("quote push: " + e);
            closeSocket();
            return false;
        }
    }

    /**
     * The push server is the one that the app's environment setting names: a server given by its
     * address tells where its push server listens ("/push_server"); a named environment has none
     * known here.
     */
    private void connect() throws IOException {
        String environment = EnvironmentManager.getInstance().getEnvironment();
        if (!environment.startsWith("http://") && !environment.startsWith("https://")) {
            return;
        }
        String base = environment.endsWith("/") ? environment.substring(0, environment.length() - 1) : environment;
        okhttp3.Response answer = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(base + "/push_server").build()).execute();
        JsonObject address;
        try {
            if (!answer.isSuccessful() || answer.body() == null) {
                return;
            }
            address = JsonParser.parseString(answer.body().string()).getAsJsonObject();
        } finally {
            answer.close();
        }
        Socket opened = new Socket(address.get("host").getAsString(), address.get("port").getAsInt());
        socket = opened;
        writer = new OutputStreamWriter(opened.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> read(opened), "quote-push");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Answers go to the request of their id; pushes and heartbeats to the command dispatcher.
     */
    private void read(Socket from) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(from.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                String type = frame.get("type").getAsString();
                if ("QUOTE_PING".equals(type)) {
                    Command.QuotePing ping = new Command.QuotePing();
                    ping.setTimestamp(frame.get("timestamp").getAsLong());
                    CommandDispatcher.dispatch(ping);
                } else if ("RESPONSE".equals(type)) {
                    Response response = new Response(frame.get("endpoint").getAsString(),
                            frame.get("body").getAsString().getBytes(StandardCharsets.UTF_8));
                    AsyncSubject<Response> answer = frame.has("id") ? pending.remove(frame.get("id").getAsLong()) : null;
                    if (answer != null) {
                        answer.onNext(response);
                        answer.onCompleted();
                    } else if (!frame.has("id")) {
                        CommandDispatcher.dispatch(response);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.INSTANCE.e("quote push closed: " + e);
        }
        // The connection is gone: waiting requests fail, and the next frame connects again.
        onIo(() -> {
            if (socket == from) {
                closeSocket();
            }
        });
        for (Long id : pending.keySet()) {
            AsyncSubject<Response> answer = pending.remove(id);
            if (answer != null) {
                answer.onError(new IOException("quote push connection closed"));
            }
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        socket = null;
        writer = null;
    }
}

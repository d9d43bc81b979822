/*
 * Robolectric tests for ImageLoader and NetImageView against a MockWebServer. setUp initialises
 * the shared loader with a disk cache under the app's cache dir, the memory cache switched on, and
 * a header provider that derives a Cookie from each image path. load() submits a request with a
 * callback and waits until a bitmap arrives. One test follows a served PNG through headers, disk
 * cache and memory cache; the other follows a 404 to the view's fail image and listener.
 */
package com.rensara.framework.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.rensara.framework.http.header.HeaderProvider;
import com.rensara.framework.image.view.NetImageView;

import com.sollenex.android.Wait;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The image loader against a served image: headers, disk cache, memory cache and a failed load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.init(app, new ImageConfig()
                .setCachePath(app.getCacheDir() + "/img")
                .enableMemoryCache(true)
                .setHeaderProvider(new HeaderProvider() {
                    @Override
                    public Map<String, String> getHeaders(URL imageUrl) {
                        // For a request to /a.png the provider returns token=/a.png, which the
                        // first test reads back from the recorded request.
                        return Collections.singletonMap("Cookie", "token=" + imageUrl.getPath());
                    }
                }));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank 4 by 3 RGB image as PNG bytes with ImageIO, so the server sends a real
        // image to decode.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static AtomicReference<Bitmap> load(ImageRequest request) throws InterruptedException {
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        ImageLoader.instance.load(request).setCallback(new ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                loaded.set(bitmap);
            }
        }).submit();
        // The AtomicReference makes the bitmap set by the callback visible to the test thread. The
        // wait's result is not checked here; callers assert on the returned value.
        Wait.until(() -> loaded.get() != null);
        return loaded;
    }

    @Test
    public void loadsOverHttpWithHeadersAndCachesTheImage() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        ImageRequest request = new ImageRequest().url(server.url("/a.png").toString());
        AtomicReference<Bitmap> loaded = load(request);

        assertNotNull(loaded.get());
        // takeRequest returns the request that the first load made.
        RecordedRequest recorded = server.takeRequest();
        assertEquals("token=/a.png", recorded.getHeader("Cookie"));
        assertTrue(ImageLoader.getCacheFile(request).exists());
        // A second load comes from memory: no new request reaches the server.
        assertSame(loaded.get(), load(request).get());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedLoadShowsTheFailImageAndTellsTheListener() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        NetImageView view = new NetImageView(RuntimeEnvironment.getApplication());
        ColorDrawable failImage = new ColorDrawable(0xffff0000);
        view.setFailImage(failImage);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        view.setListener(new NetImageView.Listener() {
            @Override
            public void onSuccess(Integer width, Integer height, boolean animated) {
            }

            @Override
            public void onFailure(Throwable e) {
                failure.set(e);
            }
        });
        String url = server.url("/missing.png").toString();
        // loadImage returns before the 404 arrives, so the test waits for onFailure.
        view.loadImage(url);
        Wait.until(() -> failure.get() != null);

        assertTrue(failure.get().getMessage().contains("404"));
        assertSame(failImage, view.getDrawable());
        // The test expects getCacheFile to return null for a failed URL, not a file that does not
        // exist.
        assertNull(ImageLoader.getCacheFile(new ImageRequest().url(url)));
    }
}

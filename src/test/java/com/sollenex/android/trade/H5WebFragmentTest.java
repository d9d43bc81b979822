package com.sollenex.android.trade;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trade page: loaded in the app's web view with its bridge, whose route opens the next page. */
@RunWith(RobolectricTestRunner.class)
public class H5WebFragmentTest {

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void loadsThePageWithTheBridgeAndOpensARoutedPage() throws Exception {
        AppStart.startWithStandIn();
        // The page is /broker/config on the base URL of the backend just started.
        String page = BackendStandIn.start().getBaseUrl() + "/broker/config";
        Bundle args = new Bundle();
        args.putString("arg_url", page);
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), H5WebFragment.class, args)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.link_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("xqBridge") instanceof H5JsBridge);

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView,
                "js://{\"name\":\"route\",\"operation\":\"PUSH\",\"url\":\"/broker/transfer\",\"payload\":{\"tid\":\"PAMID\"}}"));
        // Idling the main looper lets any posted work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("/broker/transfer", next.getStringExtra("extra_url"));
    }

    /** A page's file input asking for pictures. */
    private static class ImageChooser extends WebChromeClient.FileChooserParams {
        /**
         * Describes a request to open one file of any image type without capture. The title,
         * filename hint and intent are all null.
         */
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    /** The system's media store, which the platform asks for a photo file's content address. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theCamerasAnswerWithoutDataHandsThePhotoToThePage() throws Exception {
        // The provider is registered under MediaStore.AUTHORITY so that media store calls during
        // the test reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a resolve info for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera, so the chooser can offer it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Bundle args = new Bundle();
        args.putString("arg_url", "about:blank");
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), H5WebFragment.class, args)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.link_webview);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // A one-element array lets the lambda store the URIs it receives.
        Uri[][] picked = new Uri[1][];

        // The camera's answer without data hands back the photo's file.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // onShowFileChooser returns true when it takes the request. The chooser it starts carries
        // exactly one initial intent, the camera.
        assertTrue(chrome.onShowFileChooser(webView, uris -> picked[0] = uris, new ImageChooser()));
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        // The result goes straight to the fragment with request code 1, RESULT_OK and an empty
        // intent. The picked file's parent must then be the public pictures directory.
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(pictures.getPath(), new File(picked[0][0].getPath()).getParent());
    }
}

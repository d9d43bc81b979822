/*
 * Downloads a PDF from a URL passed in the arguments, caches it in a folder under public
 * Downloads, and shows it in a PDFView. onCreate reads the arguments, derives the cached file
 * name, trims the folder, and creates it. onViewCreated either shows a cached file or starts
 * downloadFile on a background scheduler. The worker reports back only through WeakHandler
 * messages, which handleMessage turns into progress text, display, or a mobile-data confirmation
 * dialog. Render results, pauses and opens are tracked as events whose durations are measured from
 * lastResumeTime.
 */
package com.sollenex.android.common.pdf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.DeviceUtils;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.chart.util.ChartUtils;
import com.sollenex.temp.BaseFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * pdf viewer
 */
public class PDFViewerFragment extends BaseFragment implements HandlerCallback {

    /**
     * Keys under which newInstance stores the arguments that onCreate reads back.
     */
    private static final String ARG_URL = "arg_url";
    private static final String ARG_STATUS_ID = "arg_status_id";
    private static final String ARG_SOURCE = "arg_source";
    /**
     * Values of Message.what posted from the download thread and dispatched by handleMessage.
     */
    private static final int H_MSG_UPDATE_PROGRESS = 1;//更新下载进度
    private static final int H_MSG_SHOW_PDF = 2; //让view绘制Pdf
    private static final int H_MSG_SEND_EVENT = 3;//非Wi-Fi下文件过大，弹窗确认

    /**
     * Bound by ButterKnife in onCreateView, so these views are null before that call.
     */
    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.progress_value)
    TextView progressValue;

    @BindView(R.id.pdf_view)
    PDFView pdfView;


    /**
     * fileName is the last URL path segment reduced to a bare name, and is the key of the cached
     * copy inside cacheDir.
     */
    private String url;
    private String fileName;
    /**
     * Stroke paint used by drawPageBorder for the lines between pages.
     */
    private Paint paint;
    private File cacheDir;
    /**
     * Carries messages from the background download back to handleMessage, through this fragment
     * as HandlerCallback.
     */
    private WeakHandler handler = null;
    private long statusId;
    /**
     * Cleared only by onDownloadError, so that a redownloaded file can be displayed again.
     */
    private boolean rendered = false; //防止重复绘制
    private String source;

    /**
     * Packs URL, status id and source into the fragment arguments instead of fields, so onCreate
     * can read them back after re-creation.
     */
    public static PDFViewerFragment newInstance(String pdfUrl, long statusId, String source) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, pdfUrl);
        args.putLong(ARG_STATUS_ID, statusId);
        args.putString(ARG_SOURCE, source);

        PDFViewerFragment fragment = new PDFViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can arrive after the fragment is detached; returning early keeps views and
        // resources from being touched without a host.
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case H_MSG_SEND_EVENT:
                // msg.obj holds the content length, boxed by downloadFile.
                sendPageEvent((Integer) msg.obj);
                break;
            case H_MSG_UPDATE_PROGRESS:
                int percent = (int) msg.obj;
                // Only even percentages are posted, so the text steps 0, 2, 4 and so on.
                progressValue.setText(String.format(Locale.CHINA, "加载中...(%d%%)", percent));
                break;
            case H_MSG_SHOW_PDF:
                showPdf();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            statusId = getArguments().getLong(ARG_STATUS_ID);
            source = getArguments().getString(ARG_SOURCE);
        }

        setPageInfo(1702, String.valueOf(statusId), "公告");

        // For example, a URL ending in "/files/report.pdf?x=1" gives the segment "report.pdf",
        // because the query is not part of the path. URLs with the same last segment therefore
        // share one cached file.
        this.fileName = fileNameOf(Uri.parse(url).getLastPathSegment());
        handler = new WeakHandler<>(this);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blk_level8));
        paint.setStyle(Paint.Style.STROKE);
        // 2.5f * 4 is 10 dp, converted to pixels for the stroke width.
        paint.setStrokeWidth(ChartUtils.dp2px(getContext(), 2.5f * 4));
        // The folder sits under public Downloads, so files persist between views, and reopening a
        // document with the same name skips the download.
        cacheDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "xueqiu_pdf_temp");
        // The trim runs before the existence check, so if it removed the folder, the check below
        // can create it again.
        cleanCache(cacheDir);
        // If the folder neither exists nor can be made, nothing could be stored, so the user is
        // told and the host activity closes.
        if (!(cacheDir.exists()) & !cacheDir.mkdirs()) {
            ToastUtils.show(getString(R.string.pdf_make_directory_failed));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // Records an open event for this status id at creation, before any download starts.
        TrackEvent themeEvent = new TrackEvent(1702, 0);
        themeEvent.addProperty("status_id", String.valueOf(statusId));
        EventTracker.track(themeEvent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        // Binding must happen before any handler message reaches loadingView, progressValue or
        // pdfView.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A file left by an earlier view is shown at once; otherwise the download runs with
        // autoSend true, so large files on mobile data ask first.
        File file = new File(cacheDir, fileName);
        if (file.exists()) {
            showPdf();
        } else {
            downloadPdf(url, true);
        }
    }

    /**
     * Keeps only the last name of a segment that carries directory parts, so "a/b.pdf" gives
     * "b.pdf"; null stays null.
     */
    private static String fileNameOf(String segment) {
        return segment == null ? null : new File(segment).getName();
    }

    /**
     * 手动跟随301/302重定向
     */
    private HttpURLConnection openConnection2(String urlStr) {
        // A null or empty URL returns null, including a redirect whose Location header is absent;
        // downloadFile treats null as a failure.
        if (TextUtils.isEmpty(urlStr)) return null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Only 301 and 302 are followed, by recursing on the Location header; every other
            // status, errors included, returns the open connection.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                connection.disconnect();
                return openConnection2(connection.getHeaderField("location"));
            } else {
                return connection;
            }
        } catch (Exception e) {
            Logger.INSTANCE.log(e);
            return null;
        }
    }

    /**
     * Also reached from dialog callbacks, which can fire after the fragment has lost its activity.
     */
    private void downloadPdf(final String url, final boolean autoSend) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Network and file IO run off the main thread; results come back only as handler messages.
        ThreadUtils.BackgroundScheduler.execute(() -> downloadFile(url, autoSend));
    }

    private void downloadFile(String url, boolean autoSend) {
        try {
            HttpURLConnection connection = openConnection2(url);
            // A failed connection ends the download as a failed one.
            if (connection == null) throw new IOException("no connection to " + url);
            // getContentLength is -1 when the length is unknown, so such responses never meet the
            // size check below.
            int totalSize = connection.getContentLength();

            // Above 1 MiB (1048576 bytes), off Wi-Fi and with autoSend set, the body is not read;
            // the user is asked instead. The confirmed retry passes autoSend false to skip this
            // check. For example, 3145728 bytes shows as 3.0M in the dialog.
            if ((totalSize > 1024 * 1024) && !DeviceUtils.isWifiConnected() && autoSend) {
                connection.disconnect();
                Message msg = new Message();
                msg.what = H_MSG_SEND_EVENT;
                msg.obj = totalSize;
                handler.sendMessage(msg);
                return;
            }

            InputStream is = new BufferedInputStream(connection.getInputStream());
            // The body is written straight to the same path that onViewCreated and showPdf test
            // for existence.
            File dest = new File(cacheDir, fileName);
            FileOutputStream fos = new FileOutputStream(dest);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                total += count;
                // Percent is bytes so far over the content length; for example, 524288 of 1048576
                // gives 50. Only even values are posted.
                int percent = (int) (total * 100 / totalSize);
                if (percent % 2 == 0) {
                    Message msg = new Message();
                    msg.what = H_MSG_UPDATE_PROGRESS;
                    msg.obj = percent;
                    handler.sendMessage(msg);
                }
                fos.write(data, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();

            // Posted after the stream is closed, so showPdf opens the complete file.
            handler.sendEmptyMessage(H_MSG_SHOW_PDF);
        } catch (Exception e) {
            Logger.INSTANCE.log(e);
            // showPdf hides the loading view and says that the download failed.
            handler.sendEmptyMessage(H_MSG_SHOW_PDF);
        }
    }

    /**
     * Runs from H_MSG_SEND_EVENT after the download was halted, so the spinner is hidden. The size
     * is shown in MiB with one decimal. Cancel closes the activity; continue downloads again with
     * autoSend false.
     */
    private void sendPageEvent(int totalSize) {
        if (getActivity() == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        new MaterialDialog.Builder(getActivity())
                .title("您正在使用非Wi-Fi网络")
                .content(String.format(Locale.CHINA,
                        "您正在使用移动网络查看较大PDF文件，继续访问将消耗%.1fM流量且需等待下载加载完毕。",
                        (float) totalSize / 1024 / 1024))
                .positiveText("继续访问")
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> getActivity().finish())
                .onPositive((dialog, which) -> {
                    // Restarts the duration clock, so time spent in the dialog is not counted in
                    // the reported view result.
                    lastResumeTime = System.currentTimeMillis();
                    downloadPdf(url, false);
                })
                .show();
    }

    /**
     * Start of the current timing span: set on resume, on confirming the dialog, and after each
     * reportViewResult. It is read by reportViewResult and onPause.
     */
    private long lastResumeTime;

    private void showPdf() {
        // Guards against loading twice, for example when a repeated H_MSG_SHOW_PDF arrives after
        // the view is already showing.
        if (rendered) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        File dest = new File(cacheDir, fileName);
        // The failure path of downloadFile arrives here with no file: only a toast is shown, and
        // rendered stays false.
        if (!dest.exists()) {
            ToastUtils.show(getString(R.string.pdf_download_failed));
            return;
        }
        try {
            // Loading is asynchronous: onError and onRender report later, and onDraw runs for each
            // drawn page.
            pdfView.fromFile(dest)
                    .defaultPage(0)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .enableSwipe(true)
                    .onError((com.github.barteksc.pdfviewer.listener.OnErrorListener) this::onDownloadError)
                    .onRender((com.github.barteksc.pdfviewer.listener.OnRenderListener) i -> onRenderComplete(dest, i))
                    .onDraw(this::drawPageBorder)
                    .load();
        } catch (Exception e) {
            // Errors thrown while building the load are reported as a failure, and the screen
            // closes.
            ToastUtils.show("pdf文件打开失败");
            reportViewResult("fail");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        // Set once loading has been started or has failed synchronously; only onDownloadError
        // clears it.
        rendered = true;
    }

    /**
     * Tablets are zoomed to 1.1. When the callback reports page -1, the file is handed once to an
     * external viewer, and a missing app is ignored. Success is reported on every call.
     */
    private void onRenderComplete(File pdf, int currentPage) {
        if (DeviceUtils.isTablet()) {
            pdfView.zoomTo(1.1f);
        }
        if (currentPage == -1 && !intentLaunched) {
            intentLaunched = true;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
                startActivity(intent);
            } catch (Throwable e) {
                //no-op
            }
        }
        reportViewResult("success");
    }

    /**
     * Set on the first external launch attempt, so repeated render callbacks do not launch again.
     */
    boolean intentLaunched = false;

    /**
     * Draws separators across vertically stacked pages when there are two or more. For example,
     * with page height 1000, page 2 gets a top line at y=2000 and a bottom line at 3000. Page 0
     * gets only its bottom line.
     */
    private void drawPageBorder(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        if (pdfView.getPageCount() <= 1) {
            return;
        }
        float startX = -displayedPage * pageWidth;
        float startYBottom = (displayedPage + 1) * pageHeight;
        float startY = displayedPage * pageHeight;
        float endX = startX + pageWidth;

        if (displayedPage > 0) {
            canvas.drawLine(startX, startY, endX, startY, paint);
        }

        canvas.drawLine(startX, startYBottom, endX, startYBottom, paint);
    }


    /**
     * Clears rendered so a redownloaded file can be shown again, reports the failure, and offers
     * to redownload or exit.
     */
    private void onDownloadError(Throwable throwable) {
        rendered = false;
        reportViewResult("fail");
        showRedownloadDialog();
    }

    private void showRedownloadDialog() {
        new MaterialDialog.Builder(getActivity())
                .content("文件打开出错，请重新下载")
                .positiveText("重新下载")
                .negativeText(R.string.cancel)
                .onNegative(this::onExitClick)
                .onPositive(this::onRedownloadClick)
                .show();
    }

    private void onExitClick(MaterialDialog dialog, DialogAction which) {
        getActivity().finish();
    }

    /**
     * The bad copy is deleted first so showPdf cannot reuse it; autoSend true applies the
     * mobile-data size check again.
     */
    private void onRedownloadClick(MaterialDialog dialog, DialogAction which) {
        File dest = new File(cacheDir, fileName);
        if (dest.exists()) {
            dest.delete();
        }
        downloadPdf(url, true);
    }

    /**
     * Duration is the time since lastResumeTime; the clock then restarts, so a later result
     * measures from this one.
     */
    private void reportViewResult(String result) {
        TrackEvent trackEvent = new TrackEvent(1702, 1);
        trackEvent.addProperty("status_id", String.valueOf(statusId));
        trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - lastResumeTime));
        trackEvent.addProperty("result", result);
        EventTracker.track(trackEvent);
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause event carries the time since the last clock reset and the source from the
        // arguments.
        TrackEvent trackEvent = new TrackEvent(1702, 2);
        trackEvent.addProperty("status_id", String.valueOf(statusId));
        trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - lastResumeTime));
        trackEvent.addProperty("source", source);
        EventTracker.track(trackEvent);
    }

    /**
     * The whole folder is deleted only when it holds more than 100 entries; 101 files trigger it,
     * 100 do not.
     */
    private void cleanCache(File cacheDir) {
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }
        if (cacheDir.listFiles() != null && cacheDir.listFiles().length > 100) {
            try {
                AssetUtils.deleteDirectory(cacheDir);
            } catch (IOException e) {
                Logger.INSTANCE.log(e);
            }
        }
    }

    /**
     * Hands the cached file to another app as a file Uri; any thrown error, such as no matching
     * app, shows the not-supported toast.
     */
    public void openWithExternalApp() {
        try {
            File dest = new File(cacheDir, fileName);
            if (!dest.exists()) {
                ToastUtils.show("文件下载出错, 请重试!");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(dest), "application/pdf");
            startActivity(intent);
        } catch (Throwable e) {
            ToastUtils.show(R.string.pdf_open_no_support_app);
        }
    }

    /**
     * Copies the cached file into public Downloads under a fixed prefix plus fileName; it fails
     * with a toast when nothing is cached.
     */
    public void saveToDownloads() {
        File file = new File(cacheDir, fileName);
        if (!file.exists()) {
            ToastUtils.show(R.string.operation_failed);
            return;
        }

        String toName = "xueqiu-" + fileName;
        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        File dest = new File(dir, toName);
        if (AssetUtils.copyFile(file.getPath(), dest.getPath())) {
            ToastUtils.show(getString(R.string.pdf_save_success, dir.getAbsolutePath()));
        } else {
            ToastUtils.show(R.string.operation_failed);
        }
    }

    /**
     * Builds a bottom sheet from the menu resource, styled by night mode; the open and save items
     * call the two methods above, and the other callbacks do nothing.
     */
    public void showMoreMenu() {
        if (getContext() == null) {
            return;
        }
        final BottomSheetMenu menu = new BottomSheetMenu(getContext());
        MenuInflater menuInflater = new MenuInflater(getContext());
        menuInflater.inflate(R.menu.pdf_viewer_more_menu, menu);
        BottomSheetListener bottomSheetListener = new BottomSheetListener() {
            @Override
            public void onSheetShown(@NonNull BottomSheet bottomSheet) {

            }

            @Override
            public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int i) {
            }

            @Override
            public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_open:
                        openWithExternalApp();
                        break;
                    case R.id.menu_save:
                        saveToDownloads();
                        break;
                    default:
                        break;
                }
            }
        };
        new BottomSheet.Builder(getContext(),
                AppEngine.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle)
                .setMenu(menu)
                .setListener(bottomSheetListener).show();
    }
}

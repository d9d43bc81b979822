/*
 * Runs a full-screen camera screen where the user takes a photo, reviews it, and then either
 * retakes it or accepts it; accepting finishes the host activity with RESULT_OK once the photo is
 * on disk. A tap on the take button calls takePicture with CaptureCallback. Its onPictureTaken
 * stops the preview and starts a PictureSaver thread. That thread rotates, mirrors, crops and
 * scales the image, posts a preview copy back through the handler, and writes a JPEG to the
 * CameraSetting file path. The UI thread and the saver share the volatile flags pictureSaved,
 * finishOnSaved and currentSaver, and whichever side sees both flags true finishes the activity.
 * updateMaskLayout sizes the framing overlay from the scene's aspect ratio and retries until the
 * overlay's wrapper has been measured.
 */
package com.sollenex.android.common.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class CameraFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        CameraPreview.OnCameraOpenFailListener {

    private CameraPreview cameraPreview;
    private ImageButton takeBtn;
    private ImageView previewImage;
    private Button cancelBtn;
    private View flipBtn;
    private View redoBtn;
    private View useBtn;
    private View animMask;
    private View previewMaskWrapper;
    private TextView captureMaskTips;
    private TextView captureMaskTipsHorizontal;
    private View captureMaskLeft;
    private View cameraMaskCorner;

    /**
     * Passed as both the shutter callback and the JPEG callback to takePicture; only the JPEG
     * callback does any work.
     */
    private CaptureCallback captureCallback = new CaptureCallback();
    /**
     * Built with this fragment as its callback, so messages reach handleMessage on the
     * constructing thread's looper; it also runs the flash timeout, and onDestroyView clears it.
     */
    private Handler handler = new Handler(this);
    private CameraSetting setting;
    /**
     * Reset for every new shot and set only by the saver that is still currentSaver, after the
     * JPEG has been flushed.
     */
    private volatile boolean pictureSaved = false;
    /**
     * Set when the user taps Use and cleared when a write fails; when it is true together with
     * pictureSaved, the activity finishes.
     */
    private volatile boolean finishOnSaved = false;
    /**
     * Holds the most recent saver, so an older saver that finishes late cannot mark a newer shot
     * as saved.
     */
    private volatile PictureSaver currentSaver;
    private LayoutRunnable layoutRunnable = new LayoutRunnable();
    /**
     * Set by updateMaskLayout and read by layoutCaptureTips, so the tips must be laid out after
     * the mask.
     */
    private int maskWidth;

    /**
     * The setting travels under "extra_setting", the same key that onViewCreated reads back.
     */
    public static Intent newIntent(Context context, CameraSetting setting) {
        Bundle args = new Bundle();
        args.putParcelable("extra_setting", setting);
        return SingleFragmentActivity.createIntent(context, CameraFragment.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getSafeActionBar().hide();
        cameraPreview = (CameraPreview) findViewByIdSafe(R.id.activity_camera_preview);
        takeBtn = (ImageButton) findViewByIdSafe(R.id.take_btn);
        previewImage = (ImageView) findViewByIdSafe(R.id.preview_image);
        cancelBtn = (Button) findViewByIdSafe(R.id.cancel);
        flipBtn = findViewByIdSafe(R.id.flip_camera);
        redoBtn = findViewByIdSafe(R.id.redo_btn);
        useBtn = findViewByIdSafe(R.id.use_btn);
        animMask = findViewByIdSafe(R.id.camera_anim_mask);
        previewMaskWrapper = findViewByIdSafe(R.id.preview_mask_wrapper);
        captureMaskTips = (TextView) findViewByIdSafe(R.id.capture_mask_tips);
        captureMaskTipsHorizontal = (TextView) findViewByIdSafe(R.id.capture_mask_tips_horizontal);
        captureMaskLeft = findViewByIdSafe(R.id.capture_mask_left);
        cameraMaskCorner = findViewByIdSafe(R.id.camera_mask_corner);

        takeBtn.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        flipBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        useBtn.setOnClickListener(this);
        cameraPreview.setOnCameraOpenFailListener(this);

        if (getArguments() != null) {
            setting = getArguments().getParcelable("extra_setting");
        }
        // Without arguments, a default setting is used, which has the idCard scene and no
        // mirroring.
        if (setting == null) {
            setting = new CameraSetting();
        }
        cameraPreview.setCameraSetting(setting);

        String scene = setting.getScene();
        // The back and front scenes hide the framing overlay, and every other scene shows it.
        if (TextUtils.equals(scene, "back")
                || TextUtils.equals(scene, "front")) {
            previewMaskWrapper.setVisibility(View.GONE);
        } else {
            previewMaskWrapper.setVisibility(View.VISIBLE);
        }
        // 设置提示语
        if (!TextUtils.isEmpty(setting.getHint())) {
            captureMaskTips.setText(setting.getHint());
        }
    }

    /**
     * The mask height is the wrapper height minus the padding on both sides, and the width comes
     * from a per-scene ratio. For example, a 1000px wrapper with 50px padding gives a height of
     * 900, and the width is 642 for idCard or back (900*5/7 truncated), 300 for stock_recognize,
     * and 600 otherwise.
     */
    private void updateMaskLayout() {
        int maskHeight =
                previewMaskWrapper.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.camera_mask_padding) * 2;
        // A negative height means the wrapper is not measured yet, for example before the first
        // layout pass, so the same runnable is posted to try again.
        if (maskHeight < 0) {
            previewMaskWrapper.post(layoutRunnable);
            return;
        }

        String scene = setting.getScene();
        if (TextUtils.equals(scene, "back")
                || TextUtils.equals(scene, "idCard")) {
            // 5:7
            maskWidth = (int) (maskHeight * (5f / 7));
        } else if (TextUtils.equals(scene, "stock_recognize")) {
            // 1:3
            maskWidth = (int) (maskHeight * (1f / 3));
        } else {
            // 2:3
            maskWidth = (int) (maskHeight * (2f / 3));
        }

        // 更新遮罩尺寸
        RelativeLayout.LayoutParams params;
        // Existing params are reused so the rules set in the layout XML are kept; the fallback
        // params carry no rules.
        if (cameraMaskCorner.getLayoutParams() != null) {
            params = (RelativeLayout.LayoutParams) cameraMaskCorner.getLayoutParams();
            params.width = maskWidth;
            params.height = maskHeight;
        } else {
            params = new RelativeLayout.LayoutParams(maskWidth, maskHeight);
        }
        cameraMaskCorner.setLayoutParams(params);

        // The landscape scenes show the rotated side tip and blank out the normal tip, while the
        // others hide the side tip and show the custom hint or the default string.
        if (TextUtils.equals(scene, "back")
                || TextUtils.equals(scene, "idCard")) {
            // 布局横版提示
            layoutCaptureTips();
            captureMaskTips.setText("");
        } else {
            captureMaskTipsHorizontal.setVisibility(View.GONE);
            // 如果没有自定义提示语，则加载默认提示语
            captureMaskTips.setText(TextUtils.isEmpty(setting.getHint()) ? getString(
                    R.string.camera_hint) : setting.getHint());
        }
    }

    /**
     * The rotation check makes this run only once; later calls from onResume or the flip button
     * leave the tip where it is.
     */
    private void layoutCaptureTips() {
        captureMaskTipsHorizontal.setVisibility(View.VISIBLE);
        // 处理横版提拾提示
        if (captureMaskTipsHorizontal.getRotation() == 0) {
            // 调整提示位置
            int imageHeight = captureMaskLeft.getHeight();
            // This is the width of the strip beside the mask. For example, a 1080px screen with a
            // 642px mask gives 219, which becomes the view's height because the view is turned on
            // its side.
            int newHeight = (DisplayUtils.getScreenWidth(getActivity()) - maskWidth) / 2;

            ViewGroup.LayoutParams params = captureMaskTipsHorizontal.getLayoutParams();
            params.height = newHeight;
            params.width = imageHeight;
            captureMaskTipsHorizontal.setLayoutParams(params);
            captureMaskTipsHorizontal.setPivotX(0);
            captureMaskTipsHorizontal.setPivotY(0);
            // Rotating 90° about the top-left corner swings the view to the left of its origin, so
            // translating it right by newHeight brings it back into the strip, and the Y
            // translation centres it along the mask's height.
            captureMaskTipsHorizontal.setRotation(90);
            captureMaskTipsHorizontal.setTranslationX(newHeight);
            captureMaskTipsHorizontal.setTranslationY(
                    (imageHeight - captureMaskTipsHorizontal.getWidth()) / 2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera is held only while the fragment is started and is released in onStop.
        cameraPreview.startPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraPreview.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, because the overlay may not be measured on first creation.
        updateMaskLayout();

        ((AppBaseActivity) getActivity()).setStatusBarColor(getResources().getColor(R.color.black),
                false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case R.id.take_btn:
                Camera camera = cameraPreview.getCamera();
                if (camera != null) {
                    // A shot is taken only while a camera is open and previewing, and the take
                    // button is disabled until setPreviewMode(false) enables it again, which
                    // blocks a second takePicture before the callback arrives.
                    if (cameraPreview.isPreviewing()) {
                        if (TextUtils.equals(setting.getScene(),
                                "idCard")) {
                            // 拍身份证
                            EventTracker.track(new TrackEvent(3410, 3));
                        }
                        showCaptureAnimation();
                        camera.takePicture(captureCallback, null, captureCallback);
                        takeBtn.setEnabled(false);
                    }
                }
                break;
            case R.id.flip_camera:
                cameraPreview.switchCamera();
                // The mask is laid out again after the camera switch.
                updateMaskLayout();
                break;
            case R.id.redo_btn:
                previewImage.setVisibility(View.GONE);
                findViewByIdSafe(R.id.activity_camera_container).setVisibility(View.VISIBLE);
                setPreviewMode(false);
                cameraPreview.startPreview();
                break;
            case R.id.use_btn:
                // The flag is set before pictureSaved is read, so a saver that finishes at the
                // same moment still sees it and finishes the activity itself.
                finishOnSaved = true;
                if (pictureSaved) {
                    finishWithResult();
                } else {
                    // If the file is still being written, a dialog is shown until the saver
                    // finishes or fails.
                    showRequestingDialog();
                }
                previewImage.setVisibility(View.GONE);
                findViewByIdSafe(R.id.activity_camera_container).setVisibility(View.VISIBLE);
                setPreviewMode(false);
                cameraPreview.startPreview();
                break;
        }
    }

    /**
     * Flashes the overlay for 100ms as a shutter effect.
     */
    private void showCaptureAnimation() {
        animMask.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animMask.setVisibility(View.GONE);
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        // Pending flash and layout callbacks are removed so they do not touch views after the view
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        previewMaskWrapper.removeCallbacks(layoutRunnable);
        super.onDestroyView();
    }

    private void finishWithResult() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Passing true switches to review mode, which shows Redo and Use and hides the capture
     * controls; passing false restores capture mode and enables the take button again.
     */
    private void setPreviewMode(boolean b) {
        cancelBtn.setVisibility(b ? View.GONE : View.VISIBLE);
        flipBtn.setVisibility(b ? View.GONE : View.VISIBLE);
        takeBtn.setVisibility(b ? View.GONE : View.VISIBLE);
        takeBtn.setEnabled(!b);
        redoBtn.setVisibility(b ? View.VISIBLE : View.GONE);
        useBtn.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 100 comes from sendPreviewBitmap on the saver thread and swaps the live
            // preview for the processed still.
            case 100: {
                dismissDialog();
                setPreviewMode(true);
                previewImage.setVisibility(View.VISIBLE);
                findViewByIdSafe(R.id.activity_camera_container).setVisibility(View.GONE);
                Bitmap bitmap = msg.getData().getParcelable("bitmap");
                previewImage.setImageBitmap(bitmap);
            }
            break;
        }
        // Returning false also lets the Handler's own handleMessage run, and that method does
        // nothing because the Handler is not subclassed.
        return false;
    }

    @Override
    public void onCameraOpenFail() {
        EventTracker.track(new TrackEvent(3410, 4));
        new MaterialDialog.Builder(getActivity()).title("启用摄像头失败")
                .content("请检查摄像头权限是否开启，稍后再试")
                .positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The activity finishes without setResult here, so the caller receives the default
                // RESULT_CANCELED.
                getActivity().finish();
            }
        }).show();
    }

    /**
     * Runs on its own thread and touches views only through handler posts, except for reading the
     * mask geometry when it crops.
     */
    private class PictureSaver extends Thread {

        private byte[] data;

        public PictureSaver(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            BufferedOutputStream out = null;
            try {
                File outputFile = new File(setting.getFilePath());
                // The previous file is deleted and the parent folders are created before the
                // stream opens.
                outputFile.delete();
                new File(outputFile.getParent()).mkdirs();

                out = new BufferedOutputStream(new FileOutputStream(outputFile));

                int degree = cameraPreview.getCameraRotate();
                boolean shouldMirror = setting.getMirror() == 1;
                if (shouldMirror) {
                    // When mirroring, the angle is negated, so a rotation of 90 becomes -90 and is
                    // applied together with the flip.
                    degree = -degree;
                }
                Logger.d("==========degree:" + degree);
                if (degree != 0) {
                    bitmap = PicUtil.rotateBitmap(bitmap, degree, shouldMirror);
                }

                if (TextUtils.equals(setting.getScene(),
                        "stock_recognize")) {
                    // 裁切图片
                    try {
                        int maskWidth = cameraMaskCorner.getWidth();
                        int maskHeight = cameraMaskCorner.getHeight();
                        // The crop is centred horizontally, starts at the mask's Y, and is
                        // maskHeight/3 wide and maskHeight tall, which matches the 1:3 mask; if
                        // the crop fails, the uncropped bitmap is kept.
                        bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - maskWidth / 2,
                                (int) (cameraMaskCorner.getY()), (int) (maskHeight / 3),
                                maskHeight, null, false);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                // The preview receives a mutable copy taken before the idCard rotation, so the
                // saved idCard file is turned a further -90 compared with what the user sees.
                sendPreviewBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                if (TextUtils.equals(setting.getScene(), "idCard")) {
                    bitmap = PicUtil.rotateBitmap(bitmap, -90, shouldMirror);
                }
                // A maxSize of 0 disables scaling; otherwise the longer side is capped and the
                // aspect ratio kept. For example, 4000x3000 with 1280 becomes 1280x960, 3000x4000
                // becomes 960x1280, and a square goes through the height branch.
                if (setting.getMaxSize() != 0) {
                    int newWidth = 0;
                    int newHeight = 0;
                    if (bitmap.getWidth() > bitmap.getHeight()
                            && bitmap.getWidth() > setting.getMaxSize()) {
                        newWidth = setting.getMaxSize();
                        newHeight =
                                (int) (bitmap.getHeight() * setting.getMaxSize() * 1.0f / bitmap
                                        .getWidth());
                    } else if (bitmap.getHeight() > setting.getMaxSize()) {
                        newHeight = setting.getMaxSize();
                        newWidth =
                                (int) (bitmap.getWidth() * setting.getMaxSize() * 1.0f / bitmap
                                        .getHeight());
                    }
                    // 图片未超过最大边长时不缩放
                    if (newWidth > 0 && newHeight > 0) {
                        Bitmap newBMP =
                                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                        bitmap.recycle();
                        bitmap = newBMP;
                    }
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                // Only the current saver may report success.
                if (currentSaver == this) {
                    pictureSaved = true;
                }
            } catch (IOException e) {
                Logger.e(e);
                // The recovery is posted to the UI thread: it cancels any pending finish and
                // restarts the live preview if no still is showing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishOnSaved = false;
                        dismissDialog();
                        if (previewImage.getVisibility() != View.VISIBLE
                                && !cameraPreview.isPreviewing()) {
                            setPreviewMode(false);
                            cameraPreview.startPreview();
                        }
                    }
                });
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
            // This covers a Use tap that arrived while the file was being written.
            if (finishOnSaved && pictureSaved) {
                finishWithResult();
            }
        }
    }

    /**
     * Wraps the bitmap in a message with what set to 100, for handleMessage.
     */
    private void sendPreviewBitmap(Bitmap bitmap) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putParcelable("bitmap", bitmap);
        msg.setData(data);
        msg.what = 100;
        handler.sendMessage(msg);
    }

    private class CaptureCallback implements Camera.PictureCallback, Camera.ShutterCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The flag is cleared, the preview stops, and a blocking dialog opens for the whole
            // save; currentSaver is assigned before start so that the saver's ownership check
            // matches.
            pictureSaved = false;
            cameraPreview.stopPreview();
            showDialog("").setCancelable(false);
            PictureSaver saver = new PictureSaver(data);
            currentSaver = saver;
            saver.start();
        }

        @Override
        public void onShutter() {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A single shared instance, so that onDestroyView can remove any pending repost.
     */
    private class LayoutRunnable implements Runnable {

        @Override
        public void run() {
            updateMaskLayout();
        }
    }
}

/*
 * Drives an android.hardware.Camera on this SurfaceView. startPreview opens the camera chosen by
 * cameraId if none is open, turns the picture to match the display and starts the preview;
 * stopPreview stops the camera and releases it. The surface callbacks track whether the surface
 * exists and, when it appears with a camera already open, attach the preview to it, so
 * startPreview may be called before the surface is ready. setCameraSetting changes only which
 * camera the next open uses.
 */
package com.sollenex.android.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.rensara.framework.log.debug.Logger;

import java.io.IOException;

/**
 * The camera's live picture: opens the back camera (the front one for the "front" scene), shows
 * its preview upright on this surface and releases it when the preview stops.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /** Told when the camera can't be opened (no camera, or no permission). */
    public interface OnCameraOpenFailListener {
        void onCameraOpenFail();
    }

    private Camera camera;
    /**
     * The facing constant also serves as the camera id passed to Camera.open and
     * Camera.getCameraInfo.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Set to true after a started preview and cleared by stopPreview; a failed start leaves it
     * unchanged.
     */
    private boolean previewing;
    /**
     * Set between surfaceCreated and surfaceDestroyed; startPreview attaches the display only
     * while it is true.
     */
    private boolean surfaceReady;
    private OnCameraOpenFailListener openFailListener;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraOpenFailListener(OnCameraOpenFailListener listener) {
        this.openFailListener = listener;
    }

    public void setCameraSetting(CameraSetting setting) {
        // Any scene other than "front", null included, picks the back camera.
        cameraId = TextUtils.equals(setting.getScene(), "front")
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void startPreview() {
        if (camera == null) {
            try {
                // Camera.open throws a RuntimeException when the camera can't be connected; that
                // and a null result both end at the fail listener, with no preview started.
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                if (openFailListener != null) {
                    openFailListener.onCameraOpenFail();
                }
                return;
            }
        }
        // The orientation is set on every start, so a display rotation since the last start is
        // picked up.
        camera.setDisplayOrientation(getCameraRotate());
        try {
            // With no surface yet, the display is left unset here; surfaceCreated attaches it and
            // starts the preview again.
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
            }
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Logger.e(e);
        }
    }

    public void stopPreview() {
        // Cleared first, so isPreviewing reads false even when no camera is open.
        previewing = false;
        if (camera != null) {
            camera.stopPreview();
            // After release the next startPreview opens the camera again from cameraId.
            camera.release();
            camera = null;
        }
    }

    /** Changes between the back and the front camera, where the device has both. */
    public void switchCamera() {
        // With fewer than two cameras nothing changes, and a running preview keeps running.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        stopPreview();
        // Flips between the two facing constants, then reopens with the new id.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        startPreview();
    }

    /** Degrees to turn the camera's picture so that it stands upright on the screen. */
    public int getCameraRotate() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Stays 0 for ROTATION_0 and any other value the switch doesn't list.
        int degrees = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the sum is taken away from 360: orientation 270 with display
            // rotation 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For the back camera the display rotation is subtracted, with 360 added so the result
        // stays non-negative: orientation 90 gives 90 at rotation 0 and 0 at rotation 90.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                // Covers a camera that was opened before the surface existed.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing = true;
            } catch (IOException | RuntimeException e) {
                Logger.e(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only marks the surface as gone; the camera stays open until stopPreview.
        surfaceReady = false;
    }
}

/*
 * Opens CameraFragment inside SingleFragmentActivity with a CameraSetting, on a Robolectric camera
 * that has been given one back-facing entry. It then checks that the preview starts and that
 * cancel finishes the activity with RESULT_CANCELED.
 */
package com.sollenex.android.common.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen shows the camera's preview under the framing mask; cancel closes it without a
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void previewRunsAndCancelClosesWithoutAPicture() {
        AppStart.ensureStarted();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers this info under camera id 0, so camera lookups made by the fragment find a
        // back-facing camera with a 90-degree sensor orientation.
        ShadowCamera.addCameraInfo(0, back);
        CameraSetting setting = new CameraSetting();
        // Points the picture file into the app's cache directory, a writable location on the test
        // host.
        setting.setFilePath(RuntimeEnvironment.getApplication().getCacheDir() + "/shot.jpg");
        SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class,
                CameraFragment.newIntent(RuntimeEnvironment.getApplication(), setting)).setup().get();
        // Draining the main looper lets posted camera and preview work run before isPreviewing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        CameraPreview preview = screen.findViewById(R.id.activity_camera_preview);
        assertTrue(preview.isPreviewing());

        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}

package com.sollenex.android.common.multiImageSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.sollenex.android.common.camera.CameraSetting;

/**
 * Opens the image picker. The chosen pictures come back to onActivityResult as file paths in the
 * "select_result" string list.
 */
public class MultiImageSelector {

    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_SELECT_MODE = "select_count_mode";
    static final String EXTRA_CAMERA_SETTING = "camera_setting";
    static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    static final int MODE_SINGLE = 0;
    static final int MODE_MULTI = 1;

    private boolean showCamera = true;
    private int count = 9;
    private int mode = MODE_MULTI;
    private boolean showCameraSetting;
    private CameraSetting cameraSetting;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        mode = MODE_SINGLE;
        return this;
    }

    public MultiImageSelector multi() {
        mode = MODE_MULTI;
        return this;
    }

    /** The pictures already chosen, offered as selected. */
    public MultiImageSelector origin(ArrayList<String> paths) {
        origin = paths;
        return this;
    }

    /** Whether the camera uses the given setting (scene, hint) rather than a plain capture. */
    public MultiImageSelector showCameraSetting(boolean show) {
        showCameraSetting = show;
        return this;
    }

    public MultiImageSelector cameraSetting(CameraSetting setting) {
        cameraSetting = setting;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SELECT_COUNT, count);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        if (origin != null) {
            intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        if (showCameraSetting && cameraSetting != null) {
            intent.putExtra(EXTRA_CAMERA_SETTING, cameraSetting);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}

package com.sollenex.gear.common.js;

import com.sollenex.android.base.AppEngine;

import java.io.File;

/**
 * Where the trade page's patch (its manifest and content scripts) is: a downloaded one in the
 * app's files, else the one shipped in the assets.
 */
public class H5PatchConfig {

    public static String getPatchDir() {
        return new File(AppEngine.getInstance().getAppContext().getFilesDir(), "h5patch").getPath();
    }

    public static String getAssetDir() {
        return "h5patch";
    }
}

/*
 * Storage backed by the preferences file sp_file_chart_settings, using every BaseStorage accessor
 * unchanged.
 */
package com.sollenex.android.foundation.storage;

import android.content.Context;

public class TestStorage extends BaseStorage {

    public TestStorage(Context context) {
        super(context);
    }

    @Override
    public String getStorageName() {
        return "chart_settings";
    }

}

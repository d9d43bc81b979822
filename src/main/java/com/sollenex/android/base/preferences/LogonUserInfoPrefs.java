/*
 * Reads a stored third-party logon record back from a private preferences file, and can wipe that
 * file. getPrefs opens the file on first use and caches the handle, and both other methods go
 * through it.
 */
package com.sollenex.android.base.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.AppEngine;
import com.sollenex.gear.account.model.ThirdAuthLogonData;

import java.lang.reflect.Type;

/**
 * 保存登录用户信息
 */
@Deprecated
public class LogonUserInfoPrefs {
    private static SharedPreferences sharedPrefs;
    /**
     * Read once when the class is initialised, so AppEngine must already hold a context by then.
     */
    public static Context context = AppEngine.getInstance().getContext();

    public static SharedPreferences getPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("logon_user_info_file_name", Activity.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    /**
     * 清除所有信息
     */
    public static void clearPrefs() {
        getPrefs().edit().clear().apply();
    }

    /**
     * 获取第三方登录信息
     */
    public static ThirdAuthLogonData getThirdAuthLogonData() {
        Gson gson = new Gson();
        String str = getPrefs().getString("user_third_auth_logon_data", "");
        Type type = new TypeToken<ThirdAuthLogonData>() {
        }.getType();
        // With nothing stored the string is empty and Gson returns null, so callers get null
        // rather than an empty record.
        return gson.fromJson(str, type);
    }
}

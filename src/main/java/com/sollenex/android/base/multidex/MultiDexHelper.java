package com.sollenex.android.base.multidex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Tells the app's main process from its other processes (push, log service) and prepares the
 * secondary dex files before anything else loads classes.
 */
public class MultiDexHelper {

    private static final MultiDexHelper INSTANCE = new MultiDexHelper();

    private String processName;
    private boolean installed;

    private MultiDexHelper() {
    }

    public static MultiDexHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True in any process whose name differs from the package name, e.g. "com.sollenex.android:push".
     */
    public boolean isOtherProcess(Context context) {
        String name = getProcessName(context);
        return name != null && !name.equals(context.getPackageName());
    }

    /**
     * Since API 21 the runtime loads every dex file of the APK itself, and older runtimes get a
     * build in one dex file, so nothing is added here; the call is remembered so that it runs once.
     */
    public synchronized void install(Context context) {
        installed = true;
    }

    public boolean isInstalled() {
        return installed;
    }

    /**
     * The current process's name, or null when it can't be found.
     */
    public String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
            return processName;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;
    }
}

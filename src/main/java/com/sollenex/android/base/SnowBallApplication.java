/*
 * Sets up the application only in the main process, which attachBaseContext, onCreate and
 * onLowMemory each check through MultiDexHelper before doing their work. attachBaseContext
 * installs multidex and then runs the app initializer. onCreate registers three startup states
 * with the state manager and adds a process lifecycle observer. onTerminate closes the database
 * manager before calling the superclass.
 */
package com.sollenex.android.base;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;

import com.example.applifecycle.AppLifecycleObserver;
import com.rensara.framework.state.StateManager;
import com.sollenex.android.base.multidex.MultiDexHelper;
import com.sollenex.android.common.core.db.DatabaseManager;

public class SnowBallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (MultiDexHelper.getInstance().isOtherProcess(this)) {
            return;
        }

        initStateManager();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        if (MultiDexHelper.getInstance().isOtherProcess(base)) {
            return;
        }

        // Multidex is installed before the initializer runs, because classes the initializer loads
        // may sit in secondary dex files.
        MultiDexHelper.getInstance().install(base);

        AppInitializer.getInstance().getInitializer().init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (MultiDexHelper.getInstance().isOtherProcess(this)) {
            return;
        }
        AppEngine.getInstance().handleLowMemory();
    }

    @Override
    public void onTerminate() {
        DatabaseManager.getInstance().close();
        super.onTerminate();
    }

    private void initStateManager() {
        // Reset runs before the three states are added, so a repeated initialization does not
        // stack states from an earlier run on top of these.
        StateManager.instance.reset();
        StateManager.instance.addState(new AppInitState());
        StateManager.instance.addState(new PostInitState());
        StateManager.instance.addState(new SplashState());
        StateManager.instance.setState(0, null);
    }
}

/*
 * Supplies the app-wide initialization hook through an eagerly built singleton whose initializer
 * is always a DefaultInitializer.
 */
package com.sollenex.android.base;

import android.content.Context;

/**
 * 一些全局App初始化的动作
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private static Initializer initializer;

    private AppInitializer() {
        // The constructor runs once, when the class loads, and stores the initializer in a static
        // field shared by getInitializer.
        initializer = createInitializer();
    }

    /**
     * 获取单例的AppInitializer
     */
    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public Initializer getInitializer() {
        return initializer;
    }

    private Initializer createInitializer() {
        return new DefaultInitializer();
    }

    /**
     * 初始化器，默认实现为空实现
     */
    public interface Initializer {
        void init(Context applicationContext);
    }
}

package com.sollenex.android.base;

/**
 * 基础Present层
 * <p>
 * 现阶段只提供启动和停止接口
 */
public interface Presenter {
    /**
     * PresenterFragment calls start once its view exists and stop when that view is destroyed.
     */
    void start();

    void stop();
}

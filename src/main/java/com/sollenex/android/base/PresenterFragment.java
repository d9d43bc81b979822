package com.sollenex.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sollenex.temp.BaseFragment;

import org.jetbrains.annotations.NotNull;

/**
 * 基础Presenter的Fragment基类，所有需要有Presenter层的Fragment都
 * 需要继承此类。
 * <p>
 * 子类需实现{@link #createPresenter()} 要实现的Presenter。
 * <p>
 * 例子：
 * <pre>
 *     class TestPresenterFragment extend PresenterFragment<TestPresenterInterface> {
 *         {@code @Override}
 *         public TestPresenterInterface createPresenter() {
 *             return new TestPresenterImpl();
 *         }
 *     }
 * </pre>
 */
public abstract class PresenterFragment<T extends Presenter> extends BaseFragment {
    protected T presenter;

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is built on every view creation, so it follows the view's lifecycle, not
        // the fragment's.
        presenter = createPresenter();
        // createPresenter must not return null here; start is called without a check.
        presenter.start();
    }

    public abstract T createPresenter();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field keeps the stopped presenter until the next onViewCreated replaces it.
        if (presenter != null) {
            presenter.stop();
        }
    }
}

package com.sollenex.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sollenex.temp.AppBaseActivity;

/**
 * Base of screens with a presenter. The presenter is made once the subclass's onCreate has built
 * the views (so it is still null during onCreate), at the first start, started then, and stopped when the screen is
 * destroyed. Subclasses give it through getPresenter or providePresenter.
 */
public abstract class MVPBaseActivity extends AppBaseActivity {

    protected Presenter presenter;

    /** The same presenter, under the name that screens reading it in onStart use. */
    protected Presenter mPresenter;

    /**
     * The presenter to use; by default the one providePresenter makes.
     */
    public Presenter getPresenter() {
        return providePresenter();
    }

    /**
     * A screen without a presenter keeps this default, null.
     */
    public Presenter providePresenter() {
        return null;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initActionBar();
    }

    /**
     * Sets up the screen's action bar once its views are made; by default the bar stays as
     * AppBaseActivity set it. A screen that hides its bar and draws its own buttons does nothing.
     */
    protected void initActionBar() {
    }

    /**
     * The presenter is made at the first start, before the subclass's onStart reads it.
     */
    @Override
    protected void onStart() {
        if (presenter == null) {
            presenter = getPresenter();
            mPresenter = presenter;
            if (presenter != null) {
                presenter.start();
            }
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        super.onDestroy();
    }
}

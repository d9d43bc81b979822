/*
 * Maps each AppBarLayout offset to expanded, fully collapsed or in between, and calls
 * onStateChanged once per change of state rather than once per offset.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.design.widget.AppBarLayout;

/**
 * Turns the app bar's offset changes into three states and reports only the changes of state.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset of 0 reports EXPANDED, but a first offset partway up
     * reports nothing.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}

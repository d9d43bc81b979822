package com.sollenex.android.common.widget;

import android.app.Activity;
import android.view.View;

/**
 * The action sheet of a comment: its menu and the share row, as ActionSheet lays them out.
 */
public class ShareActionSheet extends ActionSheet {

    public ShareActionSheet(Activity activity) {
        super(activity);
    }

    public void setCustomView(View view) {
        setContentView(view);
    }

    /** 0 opens the sheet on the menu (above the share row), 1 on the share row. */
    public void setInitialTab(int tab) {
        setMode(tab);
    }

    /** A private status's comments are not shared out: the share row stays hidden. */
    public void showPrivateHint() {
        hideShare();
    }
}

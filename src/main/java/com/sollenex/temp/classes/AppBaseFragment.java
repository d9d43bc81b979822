/*
 * Fragment base that reads the AppVisibility flag on each resume and uses it to hide or show an
 * overlay view supplied by a subclass; an enabled flag hides the overlay.
 */
package com.sollenex.temp.classes;

import android.view.View;

import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.commonui.base.AppVisibility;
import com.sollenex.temp.BaseFragment;

public class AppBaseFragment extends BaseFragment implements AliveCheck {
    protected View overlayView;

    @Override
    public void onResume() {
        super.onResume();
        AppVisibility appVisibility = AppVisibility.getInstance();
        setOverlayVisible(appVisibility.isEnabled());
    }

    // The overlay is hidden when the flag is true and shown otherwise.
    public void setOverlayVisible(boolean visible) {
        // Calls made while the fragment is detached from an activity are ignored.
        if (!isAdded()) {
            return;
        }
        if (overlayView != null) {
            overlayView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}

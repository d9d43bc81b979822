package com.sollenex.android.publictimeline.core;

import android.content.Context;

import com.sollenex.android.community.model.HotTag;
import com.sollenex.temp.BaseFragment;

/**
 * Base of the public timeline's pages.
 */
public abstract class PublicTimelineBaseFragment extends BaseFragment {

    /**
     * The context that outlives the page's views: local broadcast receivers are registered and
     * unregistered with it, so both calls reach the same manager even after the fragment has left
     * its activity. Falls back to the fragment's context before it is attached to an activity.
     */
    public Context getHostContext() {
        Context app = getHostApplication();
        return app != null ? app : getContext();
    }

    /** A hot tag was picked: the page shows that tag's statuses next. */
    public abstract void onHotTagSelected(HotTag tag);

    /**
     * Replaces the "elements" of the row with this id (an empty array drops the row), so a change
     * made inside a row's card list outlives the card.
     */
    public abstract void updateTimelineElements(long timelineId, String elements);

    /** The row's elements under the older adapter's name: the same as updateTimelineElements. */
    public void updateTimelineData(long timelineId, String elements) {
        updateTimelineElements(timelineId, elements);
    }
}

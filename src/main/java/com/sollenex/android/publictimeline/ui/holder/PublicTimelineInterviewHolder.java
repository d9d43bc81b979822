/*
 * Renders an interview row in the public timeline list as an item provider. bind parses the row's
 * JSON into an interview, then fills the title and HTML description with sizes chosen by the
 * constructor's position. It also lists up to two interviewer names and makes the row open the
 * interview's address. findViews must run first, since the view fields are reassigned from the row
 * being bound.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Interview;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.User;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class PublicTimelineInterviewHolder extends BaseItemProvider {
    private PublicTimelineItemFragmentV2 fragment;
    private LinearLayout container;
    private TextView titleText;
    private TextView descriptionText;
    private LinearLayout interviewerList;
    private int position;

    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        bind(helper, (PublicTimeline) item, position);
    }

    public PublicTimelineInterviewHolder(@NonNull PublicTimelineItemFragmentV2 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public void bind(BaseViewHolder helper, PublicTimeline timeline, int position) {
        findViews(helper);
        final Interview interview = GsonProvider.getGson().fromJson(timeline.getData(), Interview.class);
        titleText.setText(interview.getTitle());
        // This single-argument overload takes scaled pixels, while the description below is sized
        // in dp.
        titleText.setTextSize(FontSizeUtil.getTitleSize(this.position));

        descriptionText.setText(SNBHtmlUtil.fromHtml(interview.getDescription(), fragment.getContext(), true, FontSizeUtil.getDescriptionHtmlSize(this.position)));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getDescriptionSize(this.position));
        // The row's view may be recycled, so interviewer views from the previous item are cleared
        // before new ones are added.
        interviewerList.removeAllViews();
        if (interview.getUsers() != null) {
            int size = interview.getUsers().size();
            // At most two interviewers are shown: four users add two views, and one user adds one.
            if (size > 2) {
                size = 2;
            } else {
                size = interview.getUsers().size();
            }
            for (int i = 0; i < size; i++) {
                // Null entries are skipped but still count toward the two, so users [null, a, b]
                // add only a.
                if (interview.getUsers().get(i) != null) {
                    View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cmy_public_timeline_author_item, interviewerList, false);
                    User user = interview.getUsers().get(i);
                    // An item whose user has no screen name is still added, showing the layout's
                    // default text.
                    if (user.getScreenName() != null) {
                        TextView interviewer = view.findViewById(R.id.interview_author);
                        interviewer.setText(user.getScreenName());
                    }
                    interviewerList.addView(view);
                }
            }
        }
        container.setOnClickListener(v -> onInterviewClick(interview, v));
    }

    private void onInterviewClick(Interview interview, View view) {

        // The stored URL is passed through UrlBuilder.build before routing, while the ad row opens
        // its target address as is.
        UrlRouter.open(UrlBuilder.build(interview.getUrl()), fragment.getContext());

        //访谈概况
        TrackEvent trackEvent = new TrackEvent(1100, 31);
        // The interview id is recorded under the status_id property of event 1100/31.
        trackEvent.addProperty("status_id", String.valueOf(interview.getInterviewId()));
        EventTracker.track(trackEvent);
    }

    private void findViews(BaseViewHolder helper) {
        container = (LinearLayout) helper.getView(R.id.interview_container);
        titleText = helper.getView(R.id.interview_topic_title);
        descriptionText = helper.getView(R.id.interview_description);
        interviewerList = helper.getView(R.id.interviewer_list);
    }

    @Override
    public int viewType() {
        // View type 1 routes interview rows to this provider.
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.cmy_timeline_interview;
    }
}

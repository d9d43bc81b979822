/*
 * Shows a row's feedback reasons as tappable text views in a panel, and reports the one that is
 * tapped. onCreate reads the ids, the panel offset and the reason list from the intent, then
 * builds one view per reason. sendFeedback makes the report; only after a successful response does
 * it broadcast the row's id locally and close. A failed report shows the error and leaves the
 * panel open for another choice.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.classes.AppBaseActivity;

import java.util.ArrayList;

/**
 * The "not interested" choices of a public timeline row, under the screen's title, as a panel at
 * the height of the button that opened it ("extra_offset"). Choosing a reason reports it for the
 * row ("extra_timeline_id") and tells the timeline to drop the row (FEEDBACK_DELETE with its id);
 * a tap outside closes the panel.
 */
public class TimelineFeedbackActivity extends AppBaseActivity {

    /**
     * Both ids default to 0 when the intent lacks them. timelineId is what is reported and
     * broadcast, while statusId is used only for tracking.
     */
    private long timelineId;
    private long statusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.timeline_feedback_title);
        setContentView(R.layout.activity_timeline_feedback);
        Intent intent = getIntent();
        timelineId = intent.getLongExtra("extra_timeline_id", 0);
        statusId = intent.getLongExtra("extra_status_id", 0);
        float offset = intent.getFloatExtra("extra_offset", 0);
        ArrayList<TimelineFeedback> feedbacks = intent.getParcelableArrayListExtra("extra_feedback");

        // Taps that no reason view consumes reach the root and close the screen.
        findViewById(R.id.timeline_feedback_root).setOnClickListener(v -> finish());
        LinearLayout panel = findViewById(R.id.timeline_feedback_panel);
        ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).topMargin = Math.max(0, (int) offset);
        // Without a reason list the panel stays empty.
        if (feedbacks != null) {
            for (TimelineFeedback feedback : feedbacks) {
                TextView reason = (TextView) getLayoutInflater().inflate(R.layout.timeline_feedback_reason, panel, false);
                reason.setText(feedback.getReason());
                reason.setOnClickListener(v -> sendFeedback(feedback));
                panel.addView(reason);
            }
        }
    }

    private void sendFeedback(TimelineFeedback feedback) {
        ApiManager.getHttpClient().reportAdFeedback(timelineId, feedback.getReason(), new HttpCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                Intent deleted = new Intent("com.sollenex.android.user.FEEDBACK_DELETE");
                deleted.putExtra("extra_feedback_id", timelineId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(deleted);
                ToastUtils.showToast("将减少此类内容的推荐");
                finish();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
        // The choice is tracked as soon as it is sent, whether or not the report later succeeds.
        // It is tracked with the reason's id rather than its text.
        TrackEvent event = new TrackEvent(1100, 48);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("reason", String.valueOf(feedback.getId()));
        EventTracker.track(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }
}

/*
 * Shows the current notice only when the id it was started with matches the ad configuration's
 * notice id. It then marks the notice shown and lays a network picture over the page; both the tap
 * and close handlers report an event before finishing.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

/**
 * The notice that the ad configuration names ("extra_notice_id"): its picture over the page. A
 * tap opens the notice's link and returns RESULT_OK; the close button only closes it.
 */
public class GeneralNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_general_notice);
        long noticeId = getIntent().getLongExtra("extra_notice_id", 0);
        JsonObject notice = AdManager.getInstance().getNoticeConfig();
        // A missing config, no id (0) or a stale id from an older notice closes the screen without
        // marking or tracking anything.
        if (notice == null || noticeId == 0 || noticeId != AdManager.getInstance().getNoticeId()) {
            finish();
            return;
        }
        AdManager.getInstance().markNoticeShown(noticeId);
        String pic = JsonUtils.getString(notice, "pic", "");
        String url = JsonUtils.getString(notice, "url", "");
        ImageView image = findViewById(R.id.iv_notice);
        NetImageView picture = new NetImageView(this);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((android.view.ViewGroup) image.getParent()).addView(picture, 1, image.getLayoutParams());
        picture.loadImage(pic);
        findViewById(R.id.rl_general_notice).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(url)) {
                UrlRouter.route(url, this);
            }
            track(noticeId, 56);
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.ib_close).setOnClickListener((View v) -> {
            // Closing sets no result, so the caller gets RESULT_CANCELED.
            track(noticeId, 57);
            finish();
        });
    }

    /**
     * Both handlers send event 1100 with the notice id as text; only the code differs, 56 for a
     * tap and 57 for close.
     */
    private static void track(long noticeId, int code) {
        TrackEvent event = new TrackEvent(1100, code);
        event.addProperty("notice_id", String.valueOf(noticeId));
        EventTracker.track(event);
    }
}

package com.sollenex.android.community;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

/**
 * Promotes a status ("extra_status_id") to the top of the followers' home timelines (promotion
 * type "extra_top_type"), or takes a promotion of that type back; the screen closes once the
 * server has taken the promotion.
 */
public class PromotionActivity extends AppBaseActivity {

    private long statusId;
    private int topType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.status_promotion_fans_top);
        statusId = getIntent().getLongExtra("extra_status_id", 0);
        topType = getIntent().getIntExtra("extra_top_type", 2);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dipToPx(this, 16);
        root.setPadding(pad, pad, pad, pad);
        TextView hint = new TextView(this);
        hint.setText(R.string.timeline_promotion_hint);
        root.addView(hint);
        Button promote = new Button(this);
        promote.setText(R.string.status_promotion_fans_top);
        promote.setOnClickListener(v -> promote());
        root.addView(promote);
        Button cancel = new Button(this);
        cancel.setText(R.string.timeline_promotion_cancel);
        cancel.setOnClickListener(v -> cancelPromotion());
        root.addView(cancel);
        setContentView(root);
    }

    private void promote() {
        ApiManager.getHttpClient().promoteStatus(topType, statusId, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                ToastUtils.showToast(getString(R.string.timeline_promotion_done));
                finish();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void cancelPromotion() {
        ApiManager.getHttpClient().cancelPromotion(topType, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                ToastUtils.showToast(getString(R.string.timeline_promotion_cancelled));
                finish();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }
}

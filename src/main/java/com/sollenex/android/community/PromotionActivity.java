/*
 * Screen with two buttons, one calling the promote endpoint and one calling the cancel-promotion
 * endpoint. onCreate reads the status id and promotion type from the intent and wires each button
 * to one request. On success a toast is shown and the screen finishes; on failure the error is
 * shown and the screen stays open, so the user can press again.
 */
package com.sollenex.android.community;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.classes.AppBaseActivity;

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
        // A missing extra leaves the id at 0, and 0 is sent to the server as it is. Only the type
        // has a non-zero default.
        statusId = getIntent().getLongExtra("extra_status_id", 0);
        topType = getIntent().getIntExtra("extra_top_type", 2);
        setContentView(R.layout.activity_promotion);
        findViewById(R.id.promotion_promote).setOnClickListener(v -> promote());
        findViewById(R.id.promotion_cancel).setOnClickListener(v -> cancelPromotion());
    }

    private void promote() {
        ApiManager.getHttpClient().promoteStatus(topType, statusId, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The screen closes only after the server accepts the request.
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
        // Unlike promote, this request carries only topType; statusId is not sent.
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

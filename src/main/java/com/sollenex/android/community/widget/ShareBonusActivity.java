/*
 * Shows a screen telling the user how much bonus they received, with a choice to share it. The
 * amount, post id and user name come from the launch intent. share asks the API for text, posts it
 * as a comment on that post, and reports the outcome in a local broadcast whose action is the
 * intent's JSBridge extra. Success closes the screen, while failures only broadcast. isAlive
 * answers the AliveCheck handed to the client callback, based on whether this activity has been
 * destroyed.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.User;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.gear.account.AccountManager;

import java.util.Locale;

import rx.Subscriber;

public class ShareBonusActivity extends Activity implements View.OnClickListener, AliveCheck {
    /**
     * Intent extra keys; the amount is a whole number that is shown divided by 100.
     */
    public static String EXTRA_BONUS_AMOUNT = "extra_bonus_amount";
    public static String EXTRA_BONUS_STATUS_ID = "extra_bonus_status_id";
    public static String EXTRA_BONUS_USER_NAME = "extra_bonus_user_name";

    private NetImageView profileImage;
    private TextView gotBonusText;
    private TextView shareView;
    private TextView shareCancelView;
    private ImageButton closeButton;
    /**
     * Set in onDestroy and read by isAlive on platforms below API 17, where isDestroyed is not
     * available.
     */
    private boolean destroyed = false;

    private long bonusAmount;
    private long statusId;
    private String userName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_bonus);

        if (getIntent() != null) {
            // Missing extras default to 0, or to null for the name.
            bonusAmount = getIntent().getLongExtra(EXTRA_BONUS_AMOUNT, 0);
            statusId = getIntent().getLongExtra(EXTRA_BONUS_STATUS_ID, 0);
            userName = getIntent().getStringExtra(EXTRA_BONUS_USER_NAME);
        }
        initViews();
    }

    private void initViews() {
        profileImage = (NetImageView) findViewById(R.id.iv_profile);
        gotBonusText = (TextView) findViewById(R.id.tv_got_bonus);

        shareCancelView = (TextView) findViewById(R.id.tv_share_cancel);
        shareCancelView.setOnClickListener(this);

        shareView = (TextView) findViewById(R.id.tv_share);
        shareView.setOnClickListener(this);

        closeButton = (ImageButton) findViewById(R.id.ib_close);
        closeButton.setOnClickListener(this);

        // With no logged-in user, or no user found for the current id, this passes null.
        profileImage.load(getAvatarUrl());

        // Shows the amount divided by 100 with two decimals, so 1234 reads as 12.34.
        String bonus = String.format(Locale.CHINA, "你抢到了%.2f元红包", (double)bonusAmount / 100);
        gotBonusText.setText(bonus);
    }

    private String getAvatarUrl() {
        if (!AccountManager.getInstance().isLogout()) {
            User user = UserRepository.getInstance().getUserById(AccountManager.getInstance().getUserId());
            if (user != null) {
                return user.getProfileLargeImageUrl();
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_cancel:
                finish();
                // Cancel and close both end the screen with the same fade.
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                break;
            case R.id.tv_share:
                share();
                break;

            case R.id.ib_close:
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                break;

            default:
                break;
        }
    }

    private void share() {
        // The returned content becomes the comment text. A null response posts nothing, and
        // onError broadcasts the error state.
        getHttpClient().requestShareContent(9, userName, bonusAmount, new ClientCallback<ShareContent>(this) {
            @Override
            public void onSuccess(ShareContent resp) {
                if (resp != null) {
                    postShareContent(resp.getContent());
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                broadcastState("erro");
            }
        });

        // The tracking event is sent as soon as share is tapped, before the request completes.
        EventTracker.track(new TrackEvent(1303, 0));
    }

    private void postShareContent(String content) {
        // Posts the text as a comment on statusId; a comment arriving in onNext counts as success,
        // which broadcasts and closes the screen.
        StatusUtils.postComment(getBaseContext(), getHttpClient(), statusId, getPendingComment(), content, true)
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        broadcastState("erro");
                    }

                    @Override
                    public void onNext(Comment item) {
                        broadcastState("success");
                        finish();
                        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                    }
                });
    }

    private Comment getPendingComment() {
        return null;
    }

    private AdApi getHttpClient() {
        ApiManager.getInstance();
        return ApiManager.getHttpClient();
    }


    private void broadcastState(String state) {
        // Without a JSBridge action in the launch intent, no broadcast is sent.
        String action = getIntent().getStringExtra("JSBridge");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("state_key", state);
        // Sent through the local broadcast manager, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        // isDestroyed exists from API 17; earlier versions fall back to the flag set in onDestroy.
        if (Build.VERSION.SDK_INT < 17) {
            return !destroyed;
        } else {
            return !super.isDestroyed();
        }
    }
}

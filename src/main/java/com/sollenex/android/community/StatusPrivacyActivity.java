/*
 * Lets the user choose between private and public visibility for a status and returns that choice
 * to the calling activity. The starting value comes from the boolean extra extra_is_private. Each
 * tap on a state row updates isPrivate and the check marks, and save sends the value back under
 * the same key with RESULT_OK.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

public class StatusPrivacyActivity extends AppBaseActivity {

    /**
     * Current choice; initCustomTitle must run after every change so the visible check mark
     * matches it.
     */
    private boolean isPrivate;

    @BindView(R.id.private_check)
    View privateCheckView;
    @BindView(R.id.public_check)
    View publicCheckView;

    @BindView(R.id.private_state)
    View privateStateView;
    @BindView(R.id.public_state)
    View publicStateView;

    private View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected does nothing, so the check marks are
            // redrawn only when the value actually flips.
            if (v.getId() == R.id.private_state && !isPrivate) {
                isPrivate = true;
                initCustomTitle();
            } else if (v.getId() == R.id.public_state && isPrivate) {
                isPrivate = false;
                initCustomTitle();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_status_privacy);
        ButterKnife.bind(this);
        // A missing extra defaults to public.
        isPrivate = getIntent().getBooleanExtra("extra_is_private", false);
        initCustomTitle();

        publicStateView.setOnClickListener(stateClickListener);
        privateStateView.setOnClickListener(stateClickListener);
    }

    private void initCustomTitle() {
        if (isPrivate) {
            privateCheckView.setVisibility(View.VISIBLE);
            publicCheckView.setVisibility(View.GONE);
        } else {
            publicCheckView.setVisibility(View.VISIBLE);
            privateCheckView.setVisibility(View.GONE);
        }
    }

    /**
     * Closing without save sets no result, so the caller receives the Activity default
     * RESULT_CANCELED with no data.
     */
    @OnClick(R.id.close)
    public void close() {
        finish();
    }

    @OnClick(R.id.btn_save)
    public void save() {
        Intent data = new Intent();
        data.putExtra("extra_is_private", isPrivate);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Chooses the night or day theme from the app-wide night mode setting.
     */
    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}

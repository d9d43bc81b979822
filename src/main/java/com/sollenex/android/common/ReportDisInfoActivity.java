/*
 * Collects a free-text explanation for a spam report and submits it, using the report id, type and
 * symbol taken from the launching Intent. Typing drives the UI through contentWatcher: the trimmed
 * length toggles the over-limit tip and whether the Done button can be clicked. submitListener
 * then either refuses with a toast when the tip is showing or sends the report and closes the
 * screen on success. touchListener and canScrollText let a long text box scroll inside a scrolling
 * parent.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;

public class ReportDisInfoActivity extends AppCompatActivity {

    /**
     * Keys that a launching Intent must use for the three values read in readIntentExtras.
     */
    public static String reportSpamIdExtra = "reportSpamId";
    public static String reportSpamTypeExtra = "reportSpamType";
    public static String irrelevantSymbolExtra = "irrelevantSymbol";
    @BindView(R.id.action_back)
    RelativeLayout actionBack;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_done)
    TextView tvDone;
    private long reportSpamId;
    private int reportSpamType;
    private String irrelevantSymbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // would use the default theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_dis_info);
        ButterKnife.bind(this);
        getSupportActionBar().hide();
        readIntentExtras();

        etContent.addTextChangedListener(contentWatcher);
        tvDone.setOnClickListener(submitListener);
        // Disabling comes after setOnClickListener, because setting a click listener makes the
        // view clickable again.
        setSubmitEnabled(false);
        etContent.setOnTouchListener(touchListener);
        if (Build.VERSION.SDK_INT >= 21) {
            int statusColor = ResourceUtils.resolveThemeColor(R.attr.attr_nav_color, getTheme());
            StatusBarHelper.setStatusBarColor(ReportDisInfoActivity.this, statusColor);
        }
        StatusBarHelper.setLightStatusBar(getWindow());

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Missing extras leave the id and type at 0 and the symbol null, and those values are still
     * sent on submit.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            this.reportSpamId = intent.getLongExtra(reportSpamIdExtra, 0);
            this.reportSpamType = intent.getIntExtra(reportSpamTypeExtra, 0);
            this.irrelevantSymbol = intent.getStringExtra(irrelevantSymbolExtra);
        }
    }


    private TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counting after trim makes whitespace-only input count as 0, so it cannot be
            // submitted; for example, "  hi  " gives 2.
            int len = s.toString().trim().length();
            // At 141 or more trimmed characters the tip appears, and its visibility is the flag
            // submitListener checks.
            tvTips.setVisibility(len > 140 ? View.VISIBLE : View.GONE);
            setSubmitEnabled(len != 0);

        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Over-limit text is blocked here rather than by disabling the button, so the user
            // gets the toast about the 140-character limit.
            if (tvTips.getVisibility() == View.VISIBLE) {
                ToastUtils.showToast("举报说明不能超过140个字");
            } else {
                // The untrimmed text is sent, not the trimmed text that was measured; the screen
                // stays open on error so the user can retry.
                ApiManager.getHttpClient().reportSpam(reportSpamId, reportSpamType, 10, irrelevantSymbol, etContent.getText().toString(), new HttpCallback<JsonObject>() {
                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.showToast(R.string.post_reportspam_success);
                        finish();
                    }

                });
            }
        }
    };

    /**
     * Enabled state is carried only by clickability and the blue or gray background.
     */
    private void setSubmitEnabled(boolean enabled) {
        tvDone.setClickable(enabled);
        tvDone.setBackgroundResource(enabled ? R.drawable.gradient_blue_corner_20dp : R.drawable.gradient_gray_corner_20dp);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the text can scroll, the parent is told not to steal the gesture, and it is
            // released on ACTION_UP; returning false still lets the EditText handle the touch
            // itself.
            if (canScrollText(etContent)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        }
    };

    protected void applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    /**
     * The range is the laid-out text height minus the visible content height; for example, a 600
     * px layout in a 400 px box with 20 px top and bottom padding gives 600 - 360 = 240. A range
     * of 0 means nothing to scroll, and a negative range (short text) also yields false because
     * scrollY is then 0.
     */
    private boolean canScrollText(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight()
                - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        if (scrollY > 0 || scrollY < scrollRange - 1) {
            return true;
        }
        return false;
    }

}

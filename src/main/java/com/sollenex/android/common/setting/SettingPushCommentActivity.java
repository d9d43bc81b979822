/*
 * Lets the user pick one of four notification options for comments (page_from 1) or for mentions
 * (page_from 2), showing a check mark beside the chosen row and sending the choice to the server.
 * At startup initCustomTitle reads the stored choice from settingStore, turns it back into a row
 * index and labels the rows. A tap goes through checkComment to sendPageEvent, which moves the
 * check mark at once, prepares the result Intent and calls saveSetting. The local value is
 * written, the Intent returned with RESULT_OK and the screen finished only when the server
 * accepts; on error the check mark falls back to the stored choice.
 */
package com.sollenex.android.common.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

public class SettingPushCommentActivity extends AppBaseActivity {

    /**
     * Row labels in the fixed order all, reply-all, paid, close; index i here matches ivCheckList,
     * the title arrays and serverValue.
     */
    @BindViews({R.id.tv_all, R.id.tv_reply_all, R.id.tv_paid, R.id.tv_close})
    TextView[] contentList;

    /**
     * One check mark per row, in the same order as contentList; initCustomTitle and sendPageEvent
     * leave exactly one of them visible.
     */
    @BindViews({R.id.iv_all_check, R.id.iv_all_repaly_check, R.id.iv_paid_check, R.id.iv_close_check})
    ImageView[] ivCheckList;

    /**
     * 1 means comment settings; initCustomTitle treats every other value as mention settings, but
     * sendPageEvent sends a request only for 1 or 2.
     */
    private int pageFrom = 1;

    /**
     * Built when a row is tapped but handed to setResult only in onResponse, so the caller sees
     * the new label only after the server accepts it.
     */
    private Intent pendingResult;

    private int[] commentTitleIds = {R.string.comment_all, R.string.comment_reply_all, R.string.comment_paid, R.string.comment_close};
    /**
     * Same as commentTitleIds except the second row, which uses the attention_no_transfer label.
     */
    private int[] mentionTitleIds = {R.string.comment_all, R.string.attention_no_transfer, R.string.comment_paid, R.string.comment_close};

    protected KeyValueStorage settingStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push_comment);
        ButterKnife.bind(this);
        // Must be assigned before initCustomTitle, which reads the stored index from it.
        settingStore = AppPreferences.edit();
        initCustomTitle();
    }

    /**
     * In night mode the night theme is applied in place of the parent's routing setup; otherwise
     * the parent's version runs.
     */
    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    private void initCustomTitle() {
        Intent intent = getIntent();
        // 1: comment settings, otherwise mention settings
        this.pageFrom = intent.getIntExtra("page_from", 1);

        int[] titles = null;
        int selectIndex;
        if (pageFrom == 1) {
            titles = commentTitleIds;
            setTitle("评论通知设置");
            // Defaults to 0 when nothing was ever saved, which the conversion below turns into row
            // 3 (close).
            selectIndex = settingStore.getInt(getString(R.string.key_push_comment_index), 0);
        } else {
            setTitle("@我的通知设置");
            titles = mentionTitleIds;
            selectIndex = settingStore.getInt(getString(R.string.key_push_mention), 0);
        }
        // stored value is (index + 1) % 4, convert back to the list index
        selectIndex = selectIndex + 3;
        // Examples: stored 1 gives (1 + 3) % 4 = 0, the "all" row; stored 0 gives 3, the "close"
        // row.
        selectIndex %= 4;
        // Runs over the four titles, so both bound view arrays must hold at least four entries, as
        // the four ids in @BindViews provide.
        for (int i = 0; i < titles.length; i++) {
            contentList[i].setText(titles[i]);
            ivCheckList[i].setVisibility(selectIndex == i ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps the four row containers to indices 0 to 3 in the same order as the title arrays and
     * serverValue.
     */
    @OnClick({R.id.ll_all, R.id.ll_reply_all, R.id.ll_paid, R.id.ll_close})
    public void checkComment(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_all:
                sendPageEvent(0);
                break;
            case R.id.ll_reply_all:
                sendPageEvent(1);
                break;
            case R.id.ll_paid:
                sendPageEvent(2);
                break;
            case R.id.ll_close:
                sendPageEvent(3);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the tapped row before the request is sent; onErrorResponse in saveSetting undoes this
     * if the server refuses.
     */
    private void sendPageEvent(int index) {
        for (int i = 0; i < ivCheckList.length; i++) {
            ivCheckList[i].setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
        Intent intent = new Intent();
        if (pageFrom == 1) {
            // The server key and value go out with the request, while the local key and row index
            // are kept for writing after success.
            saveSetting(new String[]{getString(R.string.server_key_comment)}, new String[]{serverValue(index)}, getString(R.string.key_push_comment_index), index);
            intent.putExtra("extra_name", getString(commentTitleIds[index]));
        } else if (pageFrom == 2) {
            saveSetting(new String[]{getString(R.string.server_key_mention_me)}, new String[]{serverValue(index)}, getString(R.string.key_push_mention), index);
            intent.putExtra("extra_name", getString(mentionTitleIds[index]));
        }

        pendingResult = intent;

    }

    /**
     * Row 0 to 3 maps to "1", "2", "3", "0", which is (index + 1) % 4, the same encoding stored
     * locally; index must be within 0 to 3.
     */
    private String serverValue(int index) {
        String[] serverAr = new String[]{"1", "2", "3", "0"};
        return serverAr[index];
    }

    /**
     * keyArray and valueArray go to the server; key and index are only used inside the callbacks
     * to update or restore local state.
     */
    private void saveSetting(String[] keyArray, String[] valueArray, final String key, final int index) {
        ApiManager.peekInstance().getHttpClient().updateSettings(keyArray, valueArray, new ClientCallback<ApiResult>(SettingPushCommentActivity.this) {

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
                // Same conversion as initCustomTitle; with nothing saved yet, (0 + 3) % 4 = 3 puts
                // the check mark back on the close row.
                int savedIndex = (settingStore.getInt(key, 0) + 3) % 4;
                for (int i = 0; i < ivCheckList.length; i++) {
                    ivCheckList[i].setVisibility(savedIndex == i ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onResponse(ApiResult user) {
                // Stored in the server's encoding; for example, row 2 is saved as 3, and
                // initCustomTitle turns it back into (3 + 3) % 4 = 2.
                settingStore.putInt2(key, (index + 1) % 4);
                setResult(Activity.RESULT_OK, pendingResult);
                SettingPushCommentActivity.this.finish();
            }
        });
    }

}

/*
 * Push notification settings screen with a master switch, a sound switch, nine category switches
 * and a daily receive period in whole hours. Each switch starts from its stored boolean, which
 * defaults to true. Toggles go through saveSettingValue, which finds the server key for the local
 * key and calls saveSettings. The local value is written only when the server accepts it. The
 * sound switch is the exception: it is written locally with no request. The period is picked on
 * two wheels in a dialog and saved as "start,end". Turning the master switch on while system
 * notifications are off shows a dialog instead, and onResume rereads the system state if the user
 * went to enable it.
 */
package com.sollenex.android.common.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.NotificationUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.android.view.wheel.WheelView;
import com.sollenex.android.view.wheel.adapter.TextWheelAdapter;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

/**
 * 推送消息设置
 */
public class SettingsPushActivity extends AppBaseActivity {

    /**
     * Master switch; while it is off, the category settings are hidden and closeTip is shown.
     */
    @BindView(R.id.chk_push_switch)
    protected SwitchButton mPushChk;

    @BindView(R.id.chk_notify_sound)
    protected SwitchButton mNotifySoundChk;
    /**
     * Holds the per-category settings; it is visible only while the master switch is on.
     */
    @BindView(R.id.other_push_settings_container)
    protected View mPushContainer;

    @BindView(R.id.chk_mention_me)
    protected SwitchButton mMentionChk;

    @BindView(R.id.chk_paid_mention_me)
    protected SwitchButton mPaidMentionChk;

    @BindView(R.id.chk_comment)
    protected SwitchButton mCommentChk;

    @BindView(R.id.chk_fans)
    protected SwitchButton mFansChk;

    @BindView(R.id.chk_news_message)
    protected SwitchButton mNewsChk;

    @BindView(R.id.chk_mart_message)
    protected SwitchButton mTacticChk;

    @BindView(R.id.chk_follow)
    protected SwitchButton mFollowChk;

    @BindView(R.id.chk_like_me)
    protected SwitchButton likeChk;

    @BindView(R.id.chk_stock_notice)
    protected SwitchButton stockNoticeChk;

    @BindView(R.id.text_receive_period)
    protected TextView mReceivePeriodText;
    /**
     * Index equals the start hour, 0 to 23.
     */
    private static final String[] startHourLabels = {"0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
    /**
     * Index i is the end hour i + 1, so an end hour h is shown at index h - 1, and 24 appears as
     * "24:00".
     */
    private static final String[] endHourLabels = {"1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};

    /**
     * Hint that is visible while push is off.
     */
    @BindView(R.id.close_tip)
    View closeTip;

    protected KeyValueStorage settingStore;

    /**
     * Kept as fields so the dialog's confirm callback reads the wheels of the dialog most recently
     * built in changeReceivePeriod.
     */
    private WheelView startWheel = null;
    private WheelView endWheel = null;

    /**
     * 是否正在等待用户在开启关闭系统通知
     */
    private boolean awaitingSystemPermission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_settings);
        setContentView(R.layout.common_setting_push);
        ButterKnife.bind(this);
        // Must be assigned before any stored value below is read.
        settingStore = AppPreferences.edit();

        // 推送
        boolean pushOpen = settingStore.getBoolean(getString(R.string.key_push_is_open), true);
        // Set before the listener is attached, so restoring the saved state sends no request; the
        // same order is used for every switch below.
        mPushChk.setChecked(pushOpen);
        // Only hides the tip; when push is off, the tip keeps the visibility set in the layout.
        if (pushOpen) {
            closeTip.setVisibility(View.GONE);
        }

        mPushChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    closeTip.setVisibility(View.GONE);
                    // With system notifications disabled, no request is sent; the dialog is shown
                    // and the switch is turned back off whichever way the user answers.
                    if (!NotificationUtils.isNotificationEnabled()) {
                        NotificationUtils.showOpenNotificationDialog(SettingsPushActivity.this,
                                getString(R.string.tips_for_system_notification), new NotificationUtils.Callback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        // A positive answer sets awaitingSystemPermission so that
                                        // onResume rereads the real system state when the user
                                        // returns.
                                        if (result) {
                                            mPushChk.setChecked(false);
                                            awaitingSystemPermission = true;
                                        } else {
                                            mPushChk.setChecked(false);
                                        }
                                    }
                                });
                    } else {
                        // Sends "true", which saveSettingValue converts to "1"; the container is
                        // shown right away without waiting for the server.
                        saveSettingValue(getString(R.string.key_push_is_open), String.valueOf(isChecked));
                        mPushContainer.setVisibility(View.VISIBLE);
                    }

                } else {
                    closeTip.setVisibility(View.VISIBLE);
                    mPushContainer.setVisibility(View.GONE);
                    // Hides the categories first, then asks the server to store "0" for the master
                    // switch.
                    saveSettingValue(getString(R.string.key_push_is_open), String.valueOf(isChecked));
                }
            }
        });
        // Reads the same stored flag again to set the container's visibility at startup; it
        // defaults to on, as the switch does.
        if (settingStore.getBoolean(getString(R.string.key_push_is_open), true)) {
            mPushContainer.setVisibility(View.VISIBLE);
        } else {
            mPushContainer.setVisibility(View.GONE);
        }

        // 提示音
        boolean notifyValue = settingStore.getBoolean(
                getString(R.string.key_prompt_tone),
                true);
        mNotifySoundChk.setChecked(notifyValue);
        mNotifySoundChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final String key = getString(R.string.key_prompt_tone);
                // Stored locally only; no request is sent for the sound setting.
                settingStore.putBoolean2(key, isChecked);
            }
        });

        // @我的
        boolean mentionValue = settingStore.getBoolean(getString(R.string.key_push_mention_me), true);
        mMentionChk.setChecked(mentionValue);
        // Like the other category listeners, this passes only its local key; saveSettingValue
        // picks the matching server key.
        mMentionChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_mention_me), String.valueOf(isChecked));
            }
        });
        // 评论
        boolean commentValue = settingStore.getBoolean(getString(R.string.key_push_comment), true);
        mCommentChk.setChecked(commentValue);
        mCommentChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_comment), String.valueOf(isChecked));
            }
        });
        // 付费提到我
        boolean paidMentionValue = settingStore.getBoolean(getString(R.string.key_push_paid_mention_me), true);
        mPaidMentionChk.setChecked(paidMentionValue);
        mPaidMentionChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_paid_mention_me), String.valueOf(isChecked));
            }
        });

        // 粉丝
        boolean fansValue = settingStore.getBoolean(getString(R.string.key_push_new_follower), true);
        mFansChk.setChecked(fansValue);
        mFansChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_new_follower), String.valueOf(isChecked));
            }
        });
        // The news and mart switches follow the same load-then-listen pattern, each with its own
        // local key.
        boolean newsMessage = settingStore.getBoolean(getString(R.string.key_push_news_message), true);
        mNewsChk.setChecked(newsMessage);
        mNewsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_news_message), String.valueOf(isChecked));
            }
        });
        boolean tacticValue = settingStore.getBoolean(getString(R.string.key_push_mart_message), true);
        mTacticChk.setChecked(tacticValue);
        mTacticChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_mart_message), String.valueOf(isChecked));
            }
        });
        // follow
        boolean followValue = settingStore.getBoolean(getString(R.string.key_push_follow), true);
        mFollowChk.setChecked(followValue);
        mFollowChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_follow), String.valueOf(isChecked));

            }
        });
        // 喜欢我
        boolean isLikeMe = settingStore.getBoolean(getString(R.string.key_like_receive), true);
        likeChk.setChecked(isLikeMe);
        likeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_like_receive), String.valueOf(isChecked));
            }
        });
        // 股票公告
        boolean isReceiveStockNotice = settingStore.getBoolean(getString(R.string.key_push_stock_notice), true);
        stockNoticeChk.setChecked(isReceiveStockNotice);
        stockNoticeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettingValue(getString(R.string.key_push_stock_notice), String.valueOf(isChecked));
            }
        });

        // 接收消息时间段
        showReceivePeriod(settingStore.getString(getString(R.string.key_push_receive_period), getString(R.string.receive_period_default_value)));

    }

    /**
     * Runs on every return to the screen, but only acts after the master switch sent the user to
     * the system settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingSystemPermission) {
            // Setting the switch to the actual system state also shows or hides the categories
            // through the master switch's listener.
            mPushChk.setChecked(NotificationUtils.isNotificationEnabled());
            // Cleared so that the system state is reread only once for each visit to the system
            // settings.
            awaitingSystemPermission = false;
        }
    }

    /**
     * Maps a local key to its server parameter through a chain of string comparisons. Boolean
     * settings send "1" or "0", parsed from "true" or "false". The receive period sends its
     * "start,end" value as two parameters instead; for example, "8,22" sends begin "8" and end
     * "22".
     */
    private void saveSettingValue(String key, String value) {
        // Stays as a one-element array holding null for a key that matches no branch; the
        // receive-period key matches none of them and builds its own names below.
        String[] keys = {null};
        if (key.equals(getString(R.string.key_push_is_open))) {
            keys = new String[]{getString(R.string.server_key_is_open)};
        } else if (key.equals(getString(R.string.key_push_comment))) {
            keys = new String[]{getString(R.string.server_key_comment)};
        } else if (key.equals(getString(R.string.key_push_mention_me))) {
            keys = new String[]{getString(R.string.server_key_mention_me)};
        } else if (key.equals(getString(R.string.key_push_paid_mention_me))) {
            keys = new String[]{getString(R.string.server_key_paid_mention_me)};
        } else if (key.equals(getString(R.string.key_push_new_follower))) {
            keys = new String[]{getString(R.string.server_key_new_follower)};
        } else if (key.equals(getString(R.string.key_push_news_message))) {
            keys = new String[]{getString(R.string.server_key_news_message)};
        } else if (key.equals(getString(R.string.key_push_mart_message))) {
            keys = new String[]{getString(R.string.server_key_mart_message)};
        } else if (key.equals(getString(R.string.key_push_follow))) {
            keys = new String[]{getString(R.string.server_key_follow)};
        } else if (key.equals(getString(R.string.key_like_receive))) {
            keys = new String[]{getString(R.string.server_key_like_receive)};
        } else if (key.equals(getString(R.string.key_push_stock_notice))) {
            keys = new String[]{getString(R.string.server_key_stock_notice)};
        }
        // Checked after the chain and separately from it, because this key needs two parameters
        // instead of one.
        if (key.equals(getString(R.string.key_push_receive_period))) {
            String[] values = String.valueOf(value).split(",");
            String[] names = new String[]{getString(R.string.server_key_begin_time), getString(R.string.server_key_end_time)};
            // The split value must hold at least two parts; the original "start,end" string is
            // what gets stored after success.
            saveSettings(names, new String[]{values[0], values[1]}, key, value);
        } else {
            saveSettings(keys, new String[]{Boolean.valueOf(value) ? "1" : "0"}, key, value);
        }
    }


    /**
     * Builds a dialog with a start wheel and an end wheel, each showing three rows at a time and
     * set to the stored period. On confirm, the selection is saved through saveSettingValue.
     */
    @OnClick(R.id.set_receive_period_btn)
    public void changeReceivePeriod(View v) {

        View receivePeriodView = getLayoutInflater().inflate(R.layout.common_receive_period_dialog, null);

        startWheel = (WheelView) receivePeriodView.findViewById(R.id.start_time);
        endWheel = (WheelView) receivePeriodView.findViewById(R.id.end_time);

        PeriodWheelAdapter startTimeAdapter = new PeriodWheelAdapter(SettingsPushActivity.this);
        startTimeAdapter.setItems(startHourLabels);
        startWheel.setViewAdapter(startTimeAdapter);
        PeriodWheelAdapter endTimeAdapter = new PeriodWheelAdapter(SettingsPushActivity.this);
        endTimeAdapter.setItems(endHourLabels);
        endWheel.setViewAdapter(endTimeAdapter);

        startWheel.setVisibleItems(3);
        endWheel.setVisibleItems(3);

        // Requires at least two comma-separated integers; otherwise the split or parseInt below
        // throws.
        String[] strings = settingStore.getString(getString(R.string.key_push_receive_period), getString(R.string.receive_period_default_value))
                .split(",");
        final int startHour = Integer.parseInt(strings[0]);
        final int endHour = Integer.parseInt(strings[1]);

        // 如果开始时间是24 或者 0 都显示在0点, 因为没有24:00这个描述
        if (startHour == 24 || startHour == 0) {
            startWheel.setCurrentItem(0);
        } else {
            // Start hours 1 to 23 map directly to their wheel row.
            startWheel.setCurrentItem(startHour);
        }

        // Both 0 and 24 select the last row, "24:00"; any other end hour h selects row h - 1, so
        // 22 gives row 21.
        if (endHour == 24 || endHour == 0) {
            endWheel.setCurrentItem(23);
        } else {
            endWheel.setCurrentItem(endHour - 1);
        }

        new MaterialDialog.Builder(this)
                .customView(receivePeriodView, false)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Adding 1 to the end row undoes the minus 1 used above; for example,
                        // start row 8 with end row 21 produces "8,22".
                        final String timePeriod = String.valueOf(startWheel.getCurrentItem()) + ","
                                + String.valueOf(endWheel.getCurrentItem() + 1);
                        saveSettingValue(getString(R.string.key_push_receive_period), timePeriod);

                    }
                })
                .show();
    }

    /**
     * Text wheel adapter backed by a plain string array, reusing a row layout and its text view
     * id; setItems must be called before the wheel asks for the count or the text.
     */
    private class PeriodWheelAdapter extends TextWheelAdapter {

        protected PeriodWheelAdapter(Context context) {
            super(context, R.layout.common_province_item, 0);
            setItemTextResource(R.id.country_name);
        }

        private String items[] = null;

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
    }

    /**
     * Formats the stored "start,end" as a label, so "8,22" becomes "8:00-22:00"; a start of 24
     * wraps through the modulo to "0:00".
     */
    private void showReceivePeriod(String timePeriodValue) {
        String[] periodArray = timePeriodValue.split(",");
        int startHour = Integer.parseInt(periodArray[0]);
        int endHour = Integer.parseInt(periodArray[1]);
        mReceivePeriodText.setText(String.format("%s-%s", startHourLabels[startHour % startHourLabels.length],
                endHourLabels[(endHour - 1) % endHourLabels.length]));
    }

    /**
     * 保存表单设置。
     *
     * @param names     参数key的数组
     * @param values    值的数组。
     * @param key       用于保存的key
     * @param newValue  保存的新值
     */
    private void saveSettings(String[] names, String[] values, final String key, final String newValue) {
        // On success, the period is stored as its string and the label is redrawn, while every
        // other key is stored as a boolean parsed from "true" or "false". On error, only a toast
        // is shown: the stored value stays unchanged and the switch keeps its position.
        ApiManager.peekInstance().getHttpClient().updateSettings(names, values, new ClientCallback<ApiResult>(SettingsPushActivity.this) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(ApiResult result) {
                if (key.equals(getString(R.string.key_push_receive_period))) {
                    settingStore.putString2(key, newValue);
                    showReceivePeriod(newValue);
                } else {
                    settingStore.putBoolean2(key, Boolean.valueOf(newValue));
                }
            }
        });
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

}

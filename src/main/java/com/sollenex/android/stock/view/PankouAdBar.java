/*
 * Shows a promotional bar for upgraded quote access on a stock page, for US or HK stocks. updateAd
 * checks a stored flag for the market before showing the bar. It then inflates the layout on first
 * use, starts the background animation, and fills the call-to-action text, icon and tap target
 * from market, night mode and the HK level-2 status held by QuoteLevelManager. The close button
 * asks for confirmation, and on confirm it stores the flag so later updateAd calls return early.
 * hideAd hides the bar and stops the animation, and a later updateAd starts it again.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.XmlCustomRelativeLayout;
import com.sollenex.android.common.widget.CustomViewParams;
import com.sollenex.android.community.BindingPhoneNumActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.market.level.QuoteLevelManager;
import com.sollenex.gear.account.model.AccountInfo2;
import com.sollenex.temp.stock.StockQuote;

/**
 * 盘口高级行情条
 */
public class PankouAdBar extends FrameLayout {

    /**
     * Delegates to the two-argument constructor with no attributes; the bar has no children until
     * updateAd inflates them.
     */
    public PankouAdBar(@NonNull Context context) {
        this(context, null);
    }

    public PankouAdBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reconfigures the bar for the given quote on each call and replaces every listener, so the
     * listeners capture the latest quote. When the stored flag is false it returns without
     * touching visibility or content, so the bar keeps whatever state it had.
     */
    public void updateAd(final StockQuote quote) {
        // The flag defaults to true, so a market whose key was never written shows the bar.
        boolean shouldShowAd = AppPreferences.getBoolean(getAdKey(quote), true);
        if (!shouldShowAd) {
            return;
        }
        setVisibility(VISIBLE);
        // Inflates only on the first call; later calls reuse the same children, so each text, icon
        // and listener set below persists until overwritten.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_pankou_bar_ad, this);
        }
        final ImageView ivAd = (ImageView)findViewById(R.id.pankou_bar_ad_background);

        if (ivAd.getDrawable() == null) {
            // The theme drawable is fetched once and kept on the ImageView; this cast requires the
            // view's context to be an Activity.
            ivAd.setImageDrawable((AnimationDrawable)ResourceUtils.getThemeDrawable(R.attr.attr_pankou_bar_ad_background, (Activity)getContext()));
        }
        // Starts the frame animation only if it is not already running, so repeated updates do not
        // restart it; hideAd stops it.
        if (ivAd.getDrawable() instanceof AnimationDrawable && !((AnimationDrawable)ivAd.getDrawable()).isRunning()) {
            ((AnimationDrawable)ivAd.getDrawable()).start();
        }
        findViewById(R.id.pankou_bar_ad_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status -1 on an HK stock points the user to the account-binding settings; every
                // other case, including all US stocks, points to the advanced-quote page.
                String message = StockTypeUtils.isHkStock(quote.type) && QuoteLevelManager.getInstance().getUserInfo().hkLv2.status == -1
                       ? "关闭后将不再提示，您可在“设置-账号绑定”中继续完成操作"
                       : "关闭后将不再提示，您可在“我的-高级行情”中领取和查看相关权限";
                final CommonDialog dialog = CommonDialog.create(getContext());
                dialog.setTitle(getContext().getString(R.string.tip));
                dialog.setMessage(message);
                dialog.setConfirmText(getContext().getString(R.string.confirm));
                dialog.setCancelText(getContext().getString(R.string.cancel));
                dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void click(CommonDialog dlg, int which) {
                        // Only the right button closes the bar; any other button just dismisses
                        // the dialog.
                        if (which == CommonDialog.RIGHT) {
                            // Records the confirmed close; any type that is not US, not only HK,
                            // is tagged "hk".
                            TrackEvent trackEvent = new TrackEvent(1600, 54);
                            trackEvent.addParam("type", StockTypeUtils.isUsStock(quote.type) ? "us" : "hk");
                            EventTracker.track(trackEvent);
                            // Stores false under this market's show key, which makes later
                            // updateAd calls return early; the dialog's other buttons leave the
                            // key untouched.
                            setAdClosed(quote, false);
                            setVisibility(GONE);
                        }
                    }
                });
                dialog.show();
            }
        });

        // Read once up front and used only in the HK branch, where only 0, -1 and -4 get their own
        // setup; any other HK status, and any type that is neither US nor HK, keeps the texts and
        // listeners left by an earlier call or by the inflated layout.
        int status = QuoteLevelManager.getInstance().getUserInfo().hkLv2.status;
        TextView tvToDo = (TextView)findViewById(R.id.to_do);
        TextView tvTip = (TextView)findViewById(R.id.tip);
        final XmlCustomRelativeLayout toDoContainer = (XmlCustomRelativeLayout)findViewById(R.id.to_do_container);

        // In the US branch the HK status is ignored and the bar offers the free-to-get action.
        if (StockTypeUtils.isUsStock(quote.type)) {
            tvToDo.setText(R.string.to_get);
            tvTip.setText(R.string.tip_free_to_get_us_pankou);

            // Night mode drops the lock icon, uses the gld color for the text and the container
            // and sets 20dp side padding; day mode shows the lock icon with blu_level3 and 10dp
            // padding. HK status 0 repeats the same pairing.
            if (AppEngine.getInstance().isNightMode()) {
                tvToDo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvToDo.setTextColor(getContext().getResources().getColor(R.color.gld));
                CustomViewParams params = toDoContainer.getXmlCustomViewParams();
                params.setColor(getContext().getResources().getColor(R.color.gld));
                toDoContainer.setmXmlCustomViewParams(params);
                // dipToPx returns a float, which is truncated to whole pixels here.
                int padding = (int)DisplayUtils.dipToPx(getContext(), 20);
                toDoContainer.setPadding(padding, 0, padding, 0);
            } else {
                tvToDo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_lock, 0, 0, 0);
                tvToDo.setTextColor(getContext().getResources().getColor(R.color.blu_level3));
                CustomViewParams params = toDoContainer.getXmlCustomViewParams();
                params.setColor(getContext().getResources().getColor(R.color.blu_level3));
                toDoContainer.setmXmlCustomViewParams(params);
                int padding = (int)DisplayUtils.dipToPx(getContext(), 10);
                toDoContainer.setPadding(padding, 0, padding, 0);
            }
            // Tapping the background image, not the to-do text, logs the event and opens the US
            // page through UrlRouter.
            ivAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackEvent trackEvent = new TrackEvent(1600, 53);
                    trackEvent.addParam("type", "us");
                    EventTracker.track(trackEvent);

                    UrlRouter.open("https://broker.example/activity/level/setting?action=us_lv1&r=30005004&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=mggg-mfjihuo", getContext());
                }
            });

        } else if (StockTypeUtils.isHkStock(quote.type)) {
            // Status 0 mirrors the US setup but with the HK tip text and the HK page.
            if (status == 0) {
                tvToDo.setText(R.string.to_get);

                if (AppEngine.getInstance().isNightMode()) {
                    tvToDo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvToDo.setTextColor(getContext().getResources().getColor(R.color.gld));
                    CustomViewParams params = toDoContainer.getXmlCustomViewParams();
                    params.setColor(getContext().getResources().getColor(R.color.gld));
                    toDoContainer.setmXmlCustomViewParams(params);
                    int padding = (int)DisplayUtils.dipToPx(getContext(), 20);
                    toDoContainer.setPadding(padding, 0, padding, 0);
                } else {
                    tvToDo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_lock, 0, 0, 0);
                    tvToDo.setTextColor(getContext().getResources().getColor(R.color.blu_level3));
                    CustomViewParams params = toDoContainer.getXmlCustomViewParams();
                    params.setColor(getContext().getResources().getColor(R.color.blu_level3));
                    toDoContainer.setmXmlCustomViewParams(params);
                    int padding = (int)DisplayUtils.dipToPx(getContext(), 10);
                    toDoContainer.setPadding(padding, 0, padding, 0);
                }
                tvTip.setText(R.string.tip_free_to_get_hk_pankou);

                ivAd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrackEvent trackEvent = new TrackEvent(1600, 53);
                        // The three HK tap branches share the same event ids, and the name
                        // parameter tells them apart.
                        trackEvent.addParam("name", "免费激活");
                        trackEvent.addParam("type", "hk");
                        EventTracker.track(trackEvent);

                        UrlRouter.open("https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo", getContext());
                    }
                });

            } else if (status == -1) {
                // Status -1 swaps in the bind label and a day or night bind icon; text color and
                // container color stay as they were.
                tvToDo.setText(R.string.pankou_ad_to_bind);
                if (AppEngine.getInstance().isNightMode()) {
                    tvToDo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind_night, 0, 0, 0);
                } else {
                    tvToDo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind, 0, 0, 0);
                }
                tvTip.setText(R.string.tip_not_mainland_phone);

                ivAd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A bound but unverified phone goes to verification with extra value 3;
                        // any other account, whether it has no phone or a verified one, goes to
                        // binding.
                        AccountInfo2 accountInfo = com.sollenex.gear.account.AccountManager.getInstance().getAccountInfo();
                        if (accountInfo.hasBoundPhone() && !accountInfo.isPhoneVerified()) {
                            Intent intent = new Intent(getContext(), VerifyPhoneNumActivity.class);
                            intent.putExtra("extra_verify_phone_intent", 3);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), BindingPhoneNumActivity.class);
                            getContext().startActivity(intent);
                        }

                        // Unlike the other branches, this branch tracks the event after the
                        // activity is started.
                        TrackEvent trackEvent = new TrackEvent(1600, 53);
                        trackEvent.addParam("name", "去绑定");
                        trackEvent.addParam("type", "hk");
                        EventTracker.track(trackEvent);
                    }
                });
            } else if (status == -4) {
                // Status -4 uses the same bind icons as -1 but a set-up label, and its tap opens
                // its own page through UrlRouter.
                tvToDo.setText(R.string.to_set);
                if (AppEngine.getInstance().isNightMode()) {
                    tvToDo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind_night, 0, 0, 0);
                } else {
                    tvToDo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pankou_bar_ad_bind, 0, 0, 0);
                }
                tvTip.setText(R.string.tip_not_unauthorized_device);

                ivAd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrackEvent trackEvent = new TrackEvent(1600, 53);
                        trackEvent.addParam("name", "去设置");
                        trackEvent.addParam("type", "hk");
                        EventTracker.track(trackEvent);

                        UrlRouter.open("https://broker.example/activity/level/device-auth?action=hk_lv2", getContext());
                    }
                });
            }

        }
    }

    /**
     * Hides the bar and stops its animation so the animation does not keep running while the bar
     * is gone; before any updateAd there are no children and it returns right after hiding.
     */
    public void hideAd() {
        setVisibility(GONE);
        if (getChildCount() == 0) {
            return;
        }
        ImageView ivAd = (ImageView)findViewById(R.id.pankou_bar_ad_background);
        // The instanceof test already excludes null.
        if (ivAd.getDrawable() != null && ivAd.getDrawable() instanceof AnimationDrawable) {
            if (((AnimationDrawable)ivAd.getDrawable()).isRunning()) {
                ((AnimationDrawable)ivAd.getDrawable()).stop();
            }
        }
    }

    /**
     * Only HK types map to the HK key; US and every other type share the US key.
     */
    private String getAdKey(StockQuote quote) {
        return StockTypeUtils.isHkStock(quote.type) ? AppPreferences.showHkHighLevelAdKey : AppPreferences.showUsHighLevelAdKey;
    }

    /**
     * The argument is written as the show flag itself, so passing false keeps the bar from showing
     * on later updateAd calls for that market.
     */
    private void setAdClosed(StockQuote quote, boolean closed) {
        AppPreferences.putBoolean(getAdKey(quote), closed);
    }

}

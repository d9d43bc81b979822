/*
 * Shows the default search page before a query is typed: a row of history tags, a hot-list grid, a
 * today's-hots grid and an optional ad banner. DefaultSearchPresenter, built in createPresenter,
 * pushes data back through the HotSearchContract.HotSearchCallback methods, which fill the
 * adapters and switch section visibility and top margins. Taps on items open a stock page or a
 * routed URL and report a TrackEvent; history taps and loaded today's-hots lists are also passed
 * to the SearchDefaultListener set by the host. Views are bound with ButterKnife in onCreateView
 * and released in onDestroyView; the root view is kept and reused, so initViews runs once per
 * fragment instance.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.adapter.SearchHotsAdapter;
import com.sollenex.android.common.adapter.SearchTodayHotsAdapter;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.search.presenter.DefaultSearchPresenter;
import com.sollenex.android.common.search.contract.HotSearchContract;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.android.common.widget.NoScrollGridView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.stockselector.StockSelectorListActivity;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchDefaultFragment extends PresenterFragment implements HotSearchContract.HotSearchCallback {

    @BindView(R.id.gv_recommend)
    NoScrollGridView mSearchHotView;

    @BindView(R.id.gv_today_hot)
    NoScrollGridView todayHotView;

    @BindView(R.id.tv_retract_history)
    TextView retractHistoryView;

    @BindView(R.id.fl_container)
    CommonFlowLayout mFlowLayout;

    @BindView(R.id.tv_clear_history)
    TextView mClearHistoryView;

    @BindView(R.id.rl_clear_history)
    View clearHistoryLayout;

    @BindView(R.id.ll_history)
    LinearLayout mSearchHistoryLayout;

    @BindView(R.id.ll_search_hot)
    LinearLayout mSearchHotLayout;

    @BindView(R.id.ll_today_hot)
    LinearLayout todayHotLayout;

    @BindView(R.id.rl_search_banner)
    RelativeLayout mSearchBannerLayout;

    @BindView(R.id.iv_search_banner)
    ImageView mSearchBanner;

    @BindView(R.id.ib_close_ad)
    ImageButton mCloseAd;

    @BindView(R.id.empty_view)
    LinearLayout mEmptyLayout;

    private Unbinder unbinder;

    @BindView(R.id.tv_hot_title)
    TextView tvHotTitle;

    private View rootView;
    private SearchHotsAdapter hotsAdapter;
    private SearchTodayHotsAdapter todayHotAdapter;
    /**
     * Promotion id from the last showHotBanner call, kept so the close-ad click can report which
     * ad was closed.
     */
    private long adId;
    /**
     * Y coordinate of the last ACTION_DOWN on the empty view, compared with the ACTION_UP position
     * to detect a vertical drag.
     */
    private float touchDownY = 0;

    /**
     * Comes from the extra_from_page argument and is null when there are no arguments; hot-item
     * clicks add it as the source only when it is non-empty.
     */
    private String fromPage;

    /**
     * Host callback, which may be null, so every use checks it first.
     */
    private SearchDefaultListener listener;

    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated earlier, so inflation and initViews run only the first time;
        // the views are bound again on each call.
        if (rootView != null) {
            unbinder = ButterKnife.bind(this, rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_default, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    /**
     * Wires click listeners and adapters once per inflated root; the history row starts at one
     * line, which is the collapsed state that onRetractClick toggles from.
     */
    private void initViews() {
        retractHistoryView.setOnClickListener(retractHistoryListener);
        mClearHistoryView.setOnClickListener(clearHistoryListener);
        mCloseAd.setOnClickListener(closeAdListener);

        hotsAdapter = new SearchHotsAdapter(getContext());
        mSearchHotView.setAdapter(hotsAdapter);
        todayHotAdapter = new SearchTodayHotsAdapter(getContext());
        todayHotView.setAdapter(todayHotAdapter);
        mFlowLayout.setMaxLines(1);

        mEmptyLayout.setOnTouchListener((view, motionEvent) -> onEmptyViewTouch(view, motionEvent));
    }

    /**
     * Consumes every touch on the empty area and hides the soft keyboard when the finger lifts
     * farther than DisplayUtils.dp2px(100) pixels above or below the down point; if that threshold
     * is 300, a 301px drag hides the keyboard and a 250px drag does not.
     */
    private boolean onEmptyViewTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(touchDownY - motionEvent.getY()) > DisplayUtils.dp2px(100.0F)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                break;

        }
        // Returning true claims the gesture, so the ACTION_UP that follows the ACTION_DOWN is
        // delivered here.
        return true;
    }


    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            fromPage = getArguments().getString("extra_from_page", "");
        }
    }

    public DefaultSearchPresenter newPresenter() {
        return new DefaultSearchPresenter(this);
    }

    @Override
    public void showHots(List<SearchHots> hots) {
        hotsAdapter.setData(hots);
        // The click lambda captures this same list, so a tapped position indexes the data the
        // adapter was given.
        mSearchHotView.setOnItemClickListener((parent, view, position, id) -> onHotItemClick(hots, parent, view, position, id));
    }

    private void onHotItemClick(List<SearchHots> hots, AdapterView<?> parent, View view, int position, long id) {
        // The target URL must have at least two path segments; the second one becomes the stock
        // symbol, so a path of /x/ABC yields new Stock("ABC").
        List<String> pathSegments = Uri.parse(hots.get(position).getTarget().trim()).getPathSegments();
        Intent intent = IntentHelper.buildStockIntent(getContext(), new Stock(pathSegments.get(1)));
        // With CLEAR_TOP, if the stock activity is already in the task, the activities above it
        // are closed rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        TrackEvent trackEvent = new TrackEvent(2200, 2);
        trackEvent.addProperty("url", hots.get(position).getTarget());
        // Rank is the zero-based grid position.
        trackEvent.addProperty("rank", String.valueOf(position));
        if (!TextUtils.isEmpty(fromPage)) {
            trackEvent.addProperty("source", fromPage);
        }
        EventTracker.track(trackEvent);
    }

    @Override
    public void showHistory(List<String> hisKeywords) {
        // Null or empty input returns without touching the history section; otherwise keywords are
        // appended after any tags already shown, not swapped in for them.
        if (hisKeywords == null || hisKeywords.size() <= 0) {
            return;
        }

        for (String keyword : hisKeywords) {
            addHistoryView(keyword);
        }
    }

    @Override
    public void showHotProgress(boolean isVisible) {
        // Shows or hides the history section and gives the visible hot section a 10dp top gap when
        // history is shown, or 0 when it is hidden, so the gap appears only when the sections are
        // stacked.
        LinearLayout activeHotLayout = getActiveHotLayout();
        if (isVisible) {
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) activeHotLayout.getLayoutParams();
            lp.topMargin = ResourceUtils.dpToPx(10);
            activeHotLayout.setLayoutParams(lp);
        } else {
            mSearchHistoryLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) activeHotLayout.getLayoutParams();
            lp.topMargin = 0;
            activeHotLayout.setLayoutParams(lp);
        }
    }

    /**
     * Today's hots takes precedence when visible; otherwise the general hot section gets the
     * margin.
     */
    private LinearLayout getActiveHotLayout() {
        if (todayHotLayout.getVisibility() == View.VISIBLE)
            return todayHotLayout;
        else
            return mSearchHotLayout;
    }

    public void addHistoryView(String keyword) {
        Logger.INSTANCE.d("initSearchHistory keyword = " + keyword);
        // The first tag added reveals the history section through showHotProgress(true), which
        // also sets the spacing.
        if (mSearchHistoryLayout.getVisibility() != View.VISIBLE) {
            showHotProgress(true);
        }
        TextView historyView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.common_search_history, mFlowLayout, false);
        mFlowLayout.addView(historyView);
        historyView.setText(keyword);
        // The tag carries the keyword that historyTagListener reads back on click.
        historyView.setTag(keyword);
        historyView.setGravity(Gravity.CENTER);
        historyView.setOnClickListener(historyTagListener);
    }

    @Override
    public void showLoadFailed() {
        // Only removes the history tags; the history section's visibility is left as it was.
        mFlowLayout.removeAllViews();
    }

    @Override
    public void showHistoryProgress(boolean isVisible) {
        // Toggles the general hot section.
        mSearchHotLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHotBanner(boolean isVisible, Bitmap bannerImage,
                              final String linkUrl, final long promotionId) {
        // Stored before the checks, so a later close click reports this id even when no banner was
        // displayed.
        adId = promotionId;
        if (isVisible) {
            // A null or zero-sized bitmap returns without changing visibility, so the earlier
            // banner state stays; the zero check also keeps the ratio below from dividing by zero.
            if (bannerImage == null) {
                return;
            }
            if (bannerImage.getWidth() == 0 || bannerImage.getHeight() == 0) {
                return;
            }
            mSearchBannerLayout.setVisibility(View.VISIBLE);
            float imageRatio = (float) bannerImage.getWidth() / bannerImage.getHeight();
            int w = DisplayUtils.getScreenWidth(getContext().getApplicationContext());
            ViewGroup.LayoutParams params = mSearchBanner.getLayoutParams();
            params.width = w;
            // Keeps the image aspect ratio at full screen width: a 720x240 bitmap gives ratio 3.0,
            // so a 1080px-wide screen yields a 1080x360 view.
            params.height = (int) (w / imageRatio);
            mSearchBanner.setLayoutParams(params);
            mSearchBanner.setImageBitmap(bannerImage);
            // Link and promotion id ride on view tags keyed by the hash codes of these strings,
            // and bannerClickListener reads them back with the same keys.
            mSearchBanner.setTag("linkUrl".hashCode(), linkUrl);
            mSearchBanner.setTag("promotionId".hashCode(), promotionId);

            mSearchBanner.setOnClickListener(bannerClickListener);

            // Tracking and the ad-show report are wrapped so that an exception there is only
            // logged and the banner stays displayed.
            try {
                TrackEvent trackEvent = new TrackEvent(2200, 4);
                trackEvent.addProperty("ad_id", String.valueOf(promotionId));
                EventTracker.track(trackEvent);

                AdManager.getInstance().reportAdShow(promotionId);
            } catch (Exception e) {
                Logger.INSTANCE.e(e);
            }
        } else {
            mSearchBannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTodayProgress(boolean visible) {
        if (visible) {
            todayHotLayout.setVisibility(View.VISIBLE);
        } else {
            // Hiding today's hots leaves the general hot section in its place, which gets the 10dp
            // gap only if history is showing above it.
            todayHotLayout.setVisibility(View.GONE);
            if (mSearchHistoryLayout.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSearchHotLayout.getLayoutParams();
                lp.topMargin = ResourceUtils.dpToPx(10);
                mSearchHotLayout.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSearchHotLayout.getLayoutParams();
                lp.topMargin = ResourceUtils.dpToPx(0);
                mSearchHotLayout.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void showTodayHots(List<SearchTodayHots> todayHots) {
        List<SearchTodayHots> hots;
        // A non-empty fresh list is cached as JSON in preferences; a null or empty one falls back
        // to the last cached list, so a failed load still shows earlier data.
        if (todayHots != null && todayHots.size() != 0) {
            hots = todayHots;
            Gson gson = new Gson();
            SnowballPreferences.setSearchTodayHots(getContext(), gson.toJson(hots));
        } else {
            hots = loadCachedTodayHots();
        }

        if (hots != null && hots.size() != 0) {
            todayHotAdapter.setData(hots);
            if (listener != null) {
                listener.onTodayHotsLoaded(hots);
            }
            todayHotView.setOnItemClickListener((parent, view, position, id) -> onTodayHotItemClick(hots, parent, view, position, id));
            // Sets the host activity's result to OK whenever today's hots are shown, whether fresh
            // or cached.
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            // Neither a fresh nor a cached list has items, so the section is hidden.
            showTodayProgress(false);
        }
    }

    private void onTodayHotItemClick(List<SearchTodayHots> hots,
                                     AdapterView<?> parent, View view, int position, long id) {
        UrlRouter.route(hots.get(position).getTargetUrl(), getContext());

        TrackEvent trackEvent = new TrackEvent(2200, 17);
        trackEvent.addProperty("rank", String.valueOf(position));
        trackEvent.addProperty("url", hots.get(position).getTargetUrl());
        EventTracker.track(trackEvent);
    }

    private List<SearchTodayHots> loadCachedTodayHots() {
        List<SearchTodayHots> result = null;
        // The empty default means nothing is cached, in which case null is returned.
        String todayHostStrings = SnowballPreferences.getSearchTodayHots(getContext(), "");
        if (!TextUtils.isEmpty(todayHostStrings)) {
            Gson gson = new Gson();
            result = gson.fromJson(todayHostStrings, new TypeToken<List<SearchTodayHots>>() {
            }.getType());
        }
        return result;
    }

    /**
     * Stores the keyword in the presenter's history; the cast holds because createPresenter always
     * returns a DefaultSearchPresenter.
     */
    public void search(String keyword) {
        ((DefaultSearchPresenter) presenter).addHistory(keyword);
    }

    private View.OnClickListener closeAdListener = this::onCloseAdClick;
    private View.OnClickListener clearHistoryListener = this::onClearHistoryClick;
    private View.OnClickListener retractHistoryListener = this::onRetractClick;

    /**
     * Reads the keyword that addHistoryView stored on the tag; a view with an empty tag does
     * nothing.
     */
    private View.OnClickListener historyTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (!TextUtils.isEmpty(tag)) {
                if (listener != null) {
                    listener.onHistoryKeywordClick(tag);
                }

                TrackEvent trackEvent = new TrackEvent(2200, 13);
                trackEvent.addProperty("name", tag);
                EventTracker.track(trackEvent);
            }
        }
    };

    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String linkUrl = (String) mSearchBanner.getTag("linkUrl".hashCode());
            // Unboxes the Long stored by showHotBanner; this listener is attached only after both
            // tags have been set.
            final long promotionId = (long) mSearchBanner.getTag("promotionId".hashCode());

            if (!TextUtils.isEmpty(linkUrl)) {
                UrlRouter.route(linkUrl, getContext());
            }

            // Ad click handling runs even when the link is empty and no route was made.
            AdManager.getInstance().handleAdClick(promotionId, (AppBaseActivity) getActivity());

            try {
                TrackEvent trackEvent = new TrackEvent(2200, 5);
                trackEvent.addProperty("ad_id", String.valueOf(promotionId));
                EventTracker.track(trackEvent);
            } catch (Exception e) {
                Logger.INSTANCE.e(e);
            }
        }
    };

    /**
     * Asks the presenter to hide the banner, tells AdManager the ad was closed, then reports adId
     * from the last showHotBanner call.
     */
    private void onCloseAdClick(View v) {
        ((DefaultSearchPresenter) presenter).loadBanner(false);
        AdManager.getInstance().closeAd("0x08", "ad_search_banner_json");

        try {
            TrackEvent trackEvent = new TrackEvent(2200, 6);
            trackEvent.addProperty("ad_id", String.valueOf(adId));
            EventTracker.track(trackEvent);
        } catch (Exception e) {
            Logger.INSTANCE.e(e);
        }
    }

    private void onClearHistoryClick(View v) {
        ((DefaultSearchPresenter) presenter).clearHistory();
    }

    /**
     * Toggles the history row between 1 and 3 lines, showing the clear-history control only when
     * expanded, and sets the button text and the tracked bar_name to the same string.
     */
    private void onRetractClick(View v) {
        TrackEvent trackEvent = new TrackEvent(2200, 16);
        if (mFlowLayout.getMaxLine() == 1) {
            mFlowLayout.setMaxLines(3);
            clearHistoryLayout.setVisibility(View.VISIBLE);
            retractHistoryView.setText(R.string.retract_history);
            trackEvent.addProperty("bar_name", getString(R.string.retract_history));
        } else {
            mFlowLayout.setMaxLines(1);
            clearHistoryLayout.setVisibility(View.GONE);
            retractHistoryView.setText(R.string.spread_history);
            trackEvent.addProperty("bar_name", getString(R.string.spread_history));
        }
        // Forces the flow layout to re-measure with the new line limit.
        mFlowLayout.requestLayout();
        EventTracker.track(trackEvent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the kept rootView is bound again in the next onCreateView.
        unbinder.unbind();
    }

    @OnClick(R.id.tv_search_stock)
    public void clickSearchStock(View view) {
        StockSelectorListActivity.start(getContext());
        // Called right after the activity is started so that the transition applies to that
        // launch.
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        EventTracker.track(new TrackEvent(2200, 18));
    }

    /**
     * Callbacks to the hosting screen: a tapped history keyword, and each non-empty today's-hots
     * list that is displayed.
     */
    public interface SearchDefaultListener {
        void onHistoryKeywordClick(String keyword);

        void onTodayHotsLoaded(List<SearchTodayHots> hots);
    }

    public void setListener(SearchDefaultListener listener) {
        this.listener = listener;
    }
}

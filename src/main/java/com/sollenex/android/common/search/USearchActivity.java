/*
 * Runs the search screen, where one single-line input drives three panes of which only one is
 * visible at a time: a default pane, a suggestion pane and a tabbed result pager. Each text change
 * goes through textWatcher, which either shows suggestions or calls showResultLayout; that method
 * queues a search on the shared Handler 400 ms later, and performSearch then pushes the keyword to
 * the adapter and to the current tab's fragment. Clearing the text remembers the current tab and
 * schedules a reset, and the next search restores that tab. The close button sends a local
 * broadcast that makes this screen, and any other subscribed screen, finish. Most user actions are
 * reported to EventTracker.
 */
package com.sollenex.android.common.search;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.ConfigManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.community.model.SearchConfig;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.content.ContentObservable;

public class USearchActivity extends AppBaseActivity {

    @BindView(R.id.search_input_text)
    EditText mSearchInput;
    @BindView(R.id.action_upload)
    ImageView mButton;
    @BindView(R.id.action_delete_text)
    ImageView mDeleteTxtButton;
    @BindView(R.id.ti_tab_indicator)
    TabPageIndicator mIndicator;
    @BindView(R.id.vp_view_pager)
    SNBViewPager mViewPager;
    @BindView(R.id.ll_search_result)
    LinearLayout mResultLayout;
    @BindView(R.id.action_close)
    TextView actionCloseView;

    @BindView(R.id.fl_default)
    FrameLayout defaultLayout;

    @BindView(R.id.fl_suggest)
    FrameLayout suggestLayout;
    @BindView(R.id.iv_search_bar_loading)
    ImageView mSearchBarLoading;

    /**
     * Tab layout built by loadSearchConfig in setupViewPager; it is never left without tabs.
     */
    private SearchConfig config = null;
    private SearchFragmentAdapter adapter = null;
    /**
     * Whole input text as of the last pure insertion; textWatcher compares against it to spot the
     * first deletion after typing.
     */
    private String previousText;
    private int currentTabIndex = 0;   // 用来记录当前是哪个tab页

    /**
     * Also makes performSearch move the pager back to savedTabIndex once; set back to true
     * whenever the input becomes empty.
     */
    private boolean firstLoad = true;   // 恢复tab和首次进入页面时，不显示loading状态
    private Handler handler = new Handler();
    private Runnable pendingClearSearch;    // 清空所有输入时的延时重置
    private Runnable pendingSearch;
    private Runnable pendingUploadPopup;
    private Runnable pendingDismissPopup;
    /**
     * Pager position captured when the input is cleared and restored by the first performSearch
     * after that.
     */
    private int savedTabIndex = 0;

    private String fromPage;

    private SearchDefaultFragment defaultFragment;
    private SearchSuggestFragment suggestFragment;
    /**
     * Set to false just before a programmatic setText so that this one change shows results
     * instead of suggestions; afterTextChanged sets it back to true.
     */
    private boolean shouldSuggest = true;
    private boolean suggestEnabled = false; //suggest开关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_common_usearch);
        // Binding must follow setContentView, because every @BindView field is null until here and
        // the lines below use them.
        ButterKnife.bind(this);

        mSearchInput.setTextSize(14);
        mSearchInput.setSingleLine(true);
        mSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Starts from the cached today-hot list; onTodayHotsLoaded replaces the hint when the
        // default fragment reports fresh data.
        updateHint(loadTodayHots());
        mSearchInput.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
        mSearchInput.setOnEditorActionListener(editorActionListener);
        mSearchInput.addTextChangedListener(textWatcher);
        handler.removeCallbacksAndMessages(null);
        mSearchInput.requestFocus();
        // Read once, so a later change to this config does not affect a screen that is already
        // open.
        suggestEnabled = ConfigManager.getInstance().isSearchSuggestEnabled();
        //加载viewpager
        setupViewPager();
        actionCloseView.setOnClickListener(closeClickListener);
        showUploadButton();

        // Each close broadcast, including the one this screen's own close button sends, finishes
        // this screen through finishWithAnimation(0,0).
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.closeAllSearch")).subscribe(new SilentSubscriber<Intent>() {

            @Override
            public void onNext(Intent intent) {
                finishWithAnimation(0,0);
            }
        }));
        // Must be read before initDefaultFragment, which copies it into the fragment's arguments;
        // if read later, the fragment would receive null.
        fromPage = getIntent().getStringExtra("extra_from_page");

        TrackEvent event = new TrackEvent(2200, 0);
        if (!TextUtils.isEmpty(fromPage)) {
            event.addProperty("source", fromPage);
        }
        EventTracker.track(event);

        initDefaultFragment();
        initSuggestFragment();


    }

    /**
     * The listener routes suggestion clicks and loading-end back to this activity;
     * commitAllowingStateLoss still commits if state has already been saved.
     */
    private void initSuggestFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        suggestFragment = new SearchSuggestFragment();
        suggestFragment.setListener(suggestFragmentListener);
        transaction.replace(R.id.fl_suggest, suggestFragment).commitAllowingStateLoss();

    }

    private void initDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        defaultFragment = new SearchDefaultFragment();
        defaultFragment.setListener(defaultFragmentListener);
        Bundle bundle = new Bundle();
        bundle.putString("extra_from_page", fromPage);
        defaultFragment.setArguments(bundle);
        transaction.replace(R.id.fl_default, defaultFragment).commitAllowingStateLoss();
    }

    private void updateHint(List<SearchTodayHots> todayHotsList) {
        // An active promotion takes precedence and is reported as shown each time it becomes the
        // hint. Otherwise the first today-hot title is used, for example A from the list [A, B],
        // and a null or empty list falls back to the string resource.
        if (AdManager.getInstance().hasSearchPromotion()) {
            long id = JsonUtils.getLong(AdManager.getInstance().getSearchPromotion(), "promotion_id");
            mSearchInput.setHint(JsonUtils.getString(AdManager.getInstance().getSearchPromotion(), "title"));
            AdManager.getInstance().reportPromotionShown(id);
        } else if (todayHotsList == null || todayHotsList.size() == 0) {
            mSearchInput.setHint(R.string.search_input_hint);
        } else {
            mSearchInput.setHint(todayHotsList.get(0).getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued delayed task so none runs after destruction, then runs the dismiss
        // task directly so that a popup still showing closes along with the activity.
        handler.removeCallbacks(pendingSearch);
        handler.removeCallbacks(pendingClearSearch);
        handler.removeCallbacks(pendingUploadPopup);
        handler.removeCallbacks(pendingDismissPopup);
        if (pendingDismissPopup != null) {
            pendingDismissPopup.run();
        }
    }

    private void performSearch(String keyword) {
        // The spinner turns once per 500 ms, and a repeat count of 4 gives five turns, so it spins
        // for at most 2.5 s; resetSearchIcon hides it earlier when a tab or the suggest list
        // reports that loading has finished.
        if (!firstLoad) {
            //显示进度条动画
            Drawable drawable;
            if(AppEngine.getInstance().isNightMode()){
                drawable = getResources().getDrawable(R.drawable.search_bar_icon_place_holder_night);
            } else {
                drawable = getResources().getDrawable(R.drawable.search_bar_icon_place_holder);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set
            // first; here they are 20dp square.
            drawable.setBounds(0, 0, (int) DisplayUtils.dpToPx(20), (int) DisplayUtils.dpToPx(20));
            mSearchInput.setCompoundDrawables(drawable, null, null, null);
            mSearchBarLoading.setVisibility(View.VISIBLE);
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(mSearchBarLoading, "rotation", 0, 360).setDuration(500);
            rotationAnimator.setRepeatCount(4);
            rotationAnimator.start();

            Logger.INSTANCE.d("start search bar loading");
        }

        // Only the first search after entering the screen, or after the input was cleared, jumps
        // to the saved tab.
        if (firstLoad) {
            mViewPager.setCurrentItem(savedTabIndex);
            firstLoad = false;
        }

        applyKeyword(keyword);
    }

    private void setupViewPager() {
        config = loadSearchConfig();
        adapter = new SearchFragmentAdapter(getSupportFragmentManager());
        adapter.setEditText(mSearchInput);
        adapter.setFragmentListener(tabListener);
        adapter.setConfig(config);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        // With an offscreen limit of 4, up to four pages on each side stay alive, which keeps all
        // four default tabs' fragments across swipes.
        mViewPager.setCurrentItem(0);
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    private SearchConfig loadSearchConfig() {
        JsonObject json = ConfigManager.getInstance().getSearchConfig();

        // When parsing yields null, an empty config is used and receives the default tabs below.
        SearchConfig config = GsonProvider.getGson().fromJson(json, SearchConfig.class);
        if (config == null) {
            config = new SearchConfig();
        }

        // The default tabs have type ids 1 to 4 in list order, so each page position equals the id
        // minus 1, which onTabChanged and onPageSelected rely on.
        if (config.getTab() == null || config.getTab().size() == 0) {
            List<SearchConfig.Tab> tables = new ArrayList<SearchConfig.Tab>();
            tables.add(new SearchConfig.Tab(1, "综合"));
            tables.add(new SearchConfig.Tab(2, "股票"));
            tables.add(new SearchConfig.Tab(3, "用户"));
            tables.add(new SearchConfig.Tab(4, "组合"));
            config.setTab(tables);
        }

        return config;
    }

    public void initCustomTitle() {
        // Hides the keyboard and drops focus only while the input holds focus; otherwise it does
        // nothing.
        if (mSearchInput != null && mSearchInput.isFocused()) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
            mSearchInput.clearFocus();
        }
    }


    /**
     * Swaps the upload button for the clear button and reattaches the same listener each time text
     * is present.
     */
    private void showClearButton() {
        // 有字时显示全部删除符号
        mDeleteTxtButton.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.GONE);
        mDeleteTxtButton.setOnClickListener(clearClickListener);

    }


    /**
     * Shown whenever the input is empty.
     */
    private void showUploadButton() {
        mDeleteTxtButton.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(uploadClickListener);
        // 弹出帮助提示框
        if (AppPreferences.getFirstUploadPortfolioImage(true)) {
            pendingUploadPopup = () -> showUploadPopupNow();
            handler.postDelayed(pendingUploadPopup, 1000);
        }
    }

    private void showUploadPopupNow() {
        showUploadPopup();
    }

    private void showUploadPopup() {
        // 用于PopupWindow的View
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_upload_layout, null);
        // measure(0, 0) measures with UNSPECIFIED in both directions, giving the content's natural
        // width for the offset below before anything is shown.
        contentView.measure(0, 0);// 必须调用measure()这个方法 
        int width = contentView.getMeasuredWidth();//获取宽度 
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(false);//设置是否允许点击PopupWindow以外的地方而使PopupWindow关闭
        popupWindow.setFocusable(false);
        // Offset is the button width minus the popup width plus 55dp; for example, a 40px button,
        // a 200px popup and 110px for 55dp give xPos -50.
        int xPos = (int) (mButton.getWidth() - width + DisplayUtils.dpToPx(55));
        popupWindow.showAsDropDown(mButton, xPos, 0);
        contentView.findViewById(R.id.iv_close).setOnClickListener((v) -> onPopupCloseClick(popupWindow, v));
        // Kept in a field so that onDestroy can close the popup if it is still showing.
        pendingDismissPopup = () -> dismissPopupDelayed(popupWindow);
        // 5秒后自动关闭
        handler.postDelayed(pendingDismissPopup, 5000);
        // Once the flag is false, later showUploadButton calls no longer queue the popup.
        AppPreferences.setFirstUploadPortfolioImage(false);
    }

    private void onPopupCloseClick(PopupWindow popupWindow, View v) {
        dismissPopup(popupWindow);
    }

    private void dismissPopupDelayed(PopupWindow popupWindow) {
        dismissPopup(popupWindow);
    }

    public void dismissPopup(PopupWindow popupWindow) {
        popupWindow.dismiss();
    }

    /**
     * The adapter keeps the keyword for its pages, and only the visible fragment is told directly;
     * onPageSelected calls this again so that a newly selected page gets it.
     */
    private void applyKeyword(String keyword) {
        adapter.setKeyword(keyword);
        notifyFragmentKeyword(keyword);
    }

    /**
     * 通知当前搜索Fragment关键字变化
     */
    private void notifyFragmentKeyword(String keyword) {
        // The array or its slot can be null before the pager has created that fragment; then only
        // the adapter receives the keyword.
        if (adapter.getFragments() != null && adapter.getFragments()[currentTabIndex] != null) {
            adapter.getFragments()[currentTabIndex].setKeyword(keyword);
        }
    }


    private List<SearchTodayHots> loadTodayHots() {
        // An empty stored string yields null, which every caller treats like an empty list.
        String content = SnowballPreferences.getSearchTodayHots(USearchActivity.this, "");
        if (!TextUtils.isEmpty(content)) {
            return new Gson().fromJson(content, new TypeToken<List<SearchTodayHots>>() {
            }.getType());
        }
        return null;
    }


    @Override
    public void onBackPressed() {
        // Finishes only this screen, without the broadcast the close button sends.
        finishWithAnimation(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackCode(1001, 8);
    }

    @Override
    protected void initAppRouter() {
        // Night mode sets the night theme and skips the parent's initAppRouter entirely.
        if(AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    public String getSearchText() {
        // Returns null when the EditText has no Editable.
        return mSearchInput.getText() != null ? mSearchInput.getText().toString() : null;
    }
    // 键盘搜索按钮的监听
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                CharSequence searchText = v.getText();
                // With a blank query the key opens the promotion link, or else the first today-hot
                // target; it returns true and does nothing when neither exists.
                if (TextUtils.isEmpty(searchText.toString().trim())) {
                    mSearchInput.requestFocus();
                    if (AdManager.getInstance().hasSearchPromotion()) {
                        if (TextUtils.isEmpty(JsonUtils.getString(AdManager.getInstance().getSearchPromotion(), "link"))) return true;
                        UrlRouter.open(JsonUtils.getString(AdManager.getInstance().getSearchPromotion(), "link"), USearchActivity.this);
                        final long id = JsonUtils.getLong(AdManager.getInstance().getSearchPromotion(), "promotion_id");

                        AdManager.getInstance().reportPromotionClick(id, USearchActivity.this);
                        // The tracking is wrapped so that a failure while building the event is
                        // only logged and the link is still opened.
                        try {
                            TrackEvent trackEvent = new TrackEvent(2200, 3);
                            trackEvent.addProperty("ad_id", String.valueOf(id));
                            EventTracker.track(trackEvent);
                        } catch (Exception e) {
                            Logger.INSTANCE.error(e);
                        }
                    } else {
                        List<SearchTodayHots> todayHotsList = loadTodayHots();
                        if (todayHotsList == null || todayHotsList.size() == 0) return true;
                        UrlRouter.open(todayHotsList.get(0).getTargetUrl(), USearchActivity.this);
                    }
                } else {
                    // With text present, the keyboard is hidden and the result pane shown; the
                    // actual search runs 400 ms later through showResultLayout.
                    initCustomTitle();
                    showResultLayout();
                    ToastUtils.report(USearchActivity.this, R.string.uea_my_search);

                    TrackEvent event = new TrackEvent(2200, 19);
                    event.addProperty("query", searchText.toString().trim());
                    event.addProperty("type", "keyboard");
                    EventTracker.track(event);
                }

                return true;
            }
            return false;
        }
    };
    // 输入框文字变化的监听，并记录删除搜索词的事件
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // before == 0 means nothing was replaced, so this is a pure insertion and the whole
            // text is stored.
            if (before == 0) {
                previousText = s.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Typing "ab" stores "ab"; deleting "b" arrives with s = "ab" and after = 0, which
            // matches and is tracked. A second deletion sees "a", which no longer matches, so only
            // the first deletion after an insertion is reported.
            if (after == 0 && previousText != null && previousText.equals(s.toString())) {
                TrackEvent event = new TrackEvent(2200, 8);
                event.addProperty("search_content", s.toString());
                EventTracker.track(event);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = s.toString().trim();
            if (keyword.length() > 0) {
                // Cancels a pending reset, so typing again within 400 ms of clearing does not
                // restore the default pane over the new text.
                handler.removeCallbacks(pendingClearSearch);
                if (shouldSuggest && suggestEnabled) {
                    showSuggest(keyword);
                } else {
                    showResultLayout();
                }
                showClearButton();
                // shouldSuggest suppresses suggestions for only one change.
                shouldSuggest = true;   //重置为true
            } else {
                // Empty or whitespace-only input: remember the tab and mark the next search as a
                // first load.
                savedTabIndex = mViewPager.getCurrentItem();
                firstLoad = true;   // 重置为第一次加载
                // keyword is always empty here, so the reset clears the adapter's keyword, shows
                // the default pane and the upload button, and empties the suggestions.
                pendingClearSearch = () -> resetSearch(keyword);
                handler.postDelayed(pendingClearSearch, 400);
            }
        }

        private void resetSearch(String keyword) {
            applyKeyword(keyword);
            showDefaultLayout();
            showUploadButton();
            suggestFragment.updateSuggest("");
        }
    };
    // tab的切换监听
    private SearchFragmentAdapter.SearchFragmentListener tabListener = new SearchFragmentAdapter.SearchFragmentListener() {
        @Override
        public void onTabChanged(int newTabTypeId) {
            // The type id becomes a page position; for example, id 2 selects page 1, which matches
            // the default tab order.
            mViewPager.setCurrentItem(newTabTypeId - 1);
            TrackEvent event = new TrackEvent(2200, 21);
            // Only two labels are possible: id 2 gives the second default tab's name, and every
            // other id gives the third's.
            event.addProperty("type", newTabTypeId == 2 ? "股票" : "用户");
            EventTracker.track(event);
        }

        @Override
        public void onSearchTabEvent(int tabId, int tabIndex, String identify) {
            // Ignored while the input is empty; otherwise the default fragment receives the
            // current text and the click is tracked with the tab label from sendPageEvent.
            if (!TextUtils.isEmpty(getSearchText())) {
                //通知Default列表更新
                if (defaultFragment != null) {
                    defaultFragment.search(getSearchText());
                }

                TrackEvent event = new TrackEvent(2200, 1);
                event.addProperty("key", getSearchText());
                event.addProperty("click_tab_id", String.valueOf(tabId));
                event.addProperty("click_area", sendPageEvent(tabIndex));
                event.addProperty("click_symbol", identify);
                if (!TextUtils.isEmpty(fromPage)) {
                    event.addProperty("source", fromPage);
                }
                EventTracker.track(event);
            }
        }

        @Override
        public void onLoadStateChanged(boolean isLoading) {
            // Any change, whether true or false, resets the icon, so the spinner stops as soon as
            // a tab reports.
            resetSearchIcon();
        }

    };
    // viewpager 滚动时的监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Must be updated before applyKeyword, so that the keyword reaches the fragment of the
            // newly selected page.
            currentTabIndex = position;
            applyKeyword(mSearchInput.getText().toString().trim()); // 选择后重新应用查询关键字
            TrackEvent event = new TrackEvent(2200, 10);
            // position + 1 equals the tab id under the default ordering.
            event.addProperty("search_tab_id", String.valueOf(position + 1));
            EventTracker.track(event);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    // 持仓上传按钮的点击监听
    private View.OnClickListener uploadClickListener = view -> onUploadClick(view);
    // 搜索词删除按钮的监听
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // setText("") already triggers the empty branch of afterTextChanged, which queues the
            // reset; the lines below show the default pane at once instead of 400 ms later.
            mSearchInput.setText("");
            mSearchInput.clearComposingText();

            savedTabIndex = mViewPager.getCurrentItem();
            showDefaultLayout();
        }
    };
    // 关闭按钮的监听
    private View.OnClickListener closeClickListener = view -> onCloseClick(view);

    // 默认界面的一些事件监听
    private SearchDefaultFragment.SearchDefaultListener defaultFragmentListener = new SearchDefaultFragment.SearchDefaultListener() {

        @Override
        public void onTodayHotsLoaded(List<SearchTodayHots> todayHots) {
            updateHint(todayHots);
        }

        @Override
        public void onHistoryKeywordClick(String keyword) {
            // 点击搜索历史关键字后
            shouldSuggest = false;
            // Because shouldSuggest is false, the resulting text change goes to the result pane,
            // and the cursor is then placed after the last character.
            mSearchInput.setText(keyword);
            mSearchInput.setSelection(keyword.length());
        }
    };

    // suggest部分的相关事件监听
    private SearchSuggestFragment.SuggestListener suggestFragmentListener = new SearchSuggestFragment.SuggestListener() {
        @Override
        public void onSuggestClick(String query, int rank) {
            //点击suggest后
            shouldSuggest = false;
            // Same pattern as a history click: the text change opens results instead of reopening
            // suggestions.
            mSearchInput.setText(query);
            mSearchInput.setSelection(query.length());

            // Forwards the chosen query to the default fragment as well, unless it is empty.
            if (defaultFragment != null && !TextUtils.isEmpty(query)) {
                defaultFragment.search(getSearchText());
            }
            TrackEvent event = new TrackEvent(2200, 19);
            event.addProperty("rank", String.valueOf(rank));
            event.addProperty("query", query);
            event.addProperty("type", "sug");
            EventTracker.track(event);
        }

        @Override
        public void onSuggestLoadingEnd() {
            resetSearchIcon();
        }
    };

    /**
     * Restores the normal 20dp search icon and hides the spinner that performSearch started.
     */
    private void resetSearchIcon() {
        // 重置搜索图标
        Drawable drawable = getResources().getDrawable(R.drawable.search_icon);
        drawable.setBounds(0, 0, (int) DisplayUtils.dpToPx(20), (int) DisplayUtils.dpToPx(20));
        mSearchInput.setCompoundDrawables(drawable, null, null, null);
        mSearchBarLoading.setVisibility(View.GONE);
    }

    private void showResultLayout() {
        mResultLayout.setVisibility(View.VISIBLE);
        defaultLayout.setVisibility(View.GONE);
        suggestLayout.setVisibility(View.GONE);

        // Acts as a debounce: calls within 400 ms of each other cancel the earlier task, so for
        // input "a", "ab", "abc" only one search runs, and it uses the text at run time, "abc".
        handler.removeCallbacks(pendingSearch);
        pendingSearch = () -> runDelayedSearch();
        handler.postDelayed(pendingSearch, 400);  // 延时搜索
    }

    private void runDelayedSearch() {
        // Reads the input when the task runs, untrimmed, not the text at the moment it was queued.
        performSearch(mSearchInput.getText().toString());
    }

    private void showDefaultLayout() {
        defaultLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
        suggestLayout.setVisibility(View.GONE);
    }

    private void showSuggest(String keyword) {
        suggestLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
        // Pushes the trimmed keyword so the suggestion list follows the input.
        suggestFragment.updateSuggest(keyword);
    }

    @Override
    protected boolean supportsSwipeBack() {
        return false;
    }

    /**
     * Maps a tab index to a tracking label: 2 to 7 each have a name, and any other value,
     * including 1, gets the same name as 5.
     */
    private String sendPageEvent(int newTabTypeId) {
        String tabName;
        switch (newTabTypeId) {
            case 2:
                tabName = "股票";
                break;
            case 3:
                tabName = "用户";
                break;
            case 4:
                tabName = "组合";
                break;
            case 5:
                tabName = "帖子";
                break;
            case 6:
                tabName = "专题";
                break;
            case 7:
                tabName = "策略";
                break;
            default:
                tabName = "帖子";
                break;
        }
        return tabName;
    }

    private void onUploadClick(View view) {
        // Opens the import page through UrlRouter and tracks the click.
        UrlRouter.open("http://app.example/stock/option-import", this);
        EventTracker.track(new TrackEvent(2200, 7));
    }

    /**
     * Static and using the app context, it only broadcasts; each subscribed search screen, this
     * one included, finishes on receipt.
     */
    private static void onCloseClick(View view) {
        Intent intent = new Intent("com.sollenex.android.action.closeAllSearch");
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
    }

    @OnClick(R.id.search_input_text)
    public void inputClick(View view) {
        // Tapping an input that already holds text reopens the suggestion pane when suggestions
        // are enabled, and every tap is tracked.
        if (!TextUtils.isEmpty(mSearchInput.getText().toString()) && suggestEnabled) {
            showSuggest(mSearchInput.getText().toString());
        }

        EventTracker.track(new TrackEvent(2200, 15));
    }

}

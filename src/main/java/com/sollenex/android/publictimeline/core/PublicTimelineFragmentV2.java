/*
 * Runs the home timeline screen: one swipeable page per category sits under a collapsible app bar
 * that holds header entry buttons, the avatar, a search box, a message badge and a quick-action
 * popup menu. onCreate registers local broadcast receivers and starts a repeating four-minute
 * unread reminder on a WeakHandler. onCreateView inflates the layout only once and reuses it, and
 * onViewCreated fills the header, builds the pages from stored category JSON, loads the avatar and
 * may show first-run guides. Child pages share this fragment's handler and send it messages.
 * pageFragments and currentPosition decide which page receives refreshes and activity results, and
 * onDestroy unregisters every receiver that onCreate registered.
 */
package com.sollenex.android.publictimeline.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.PublicBarManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.GeneralNoticeActivity;
import com.sollenex.android.common.InterestedActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.MyProfileActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.EnterButton;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.community.PostMenuActivity;
import com.sollenex.android.community.TimelineMenuActivity;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.ui.view.AppBarStateChangeListener;
import com.sollenex.android.publictimeline.ui.view.AppBarStateChangeListener.State;
import com.sollenex.android.publictimeline.ui.view.FixAppBarLayoutBehavior;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 首页时间线，作为各分类子 Fragment 的容器
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class PublicTimelineFragmentV2 extends BaseFragment implements BaseFragment.FragmentCallback {
    //头部入口按钮容器
    @BindView(R.id.public_timeline_header_container)
    LinearLayout headerContainer;

    @BindView(R.id.pager)
    ViewPager viewPager;

    @BindView(R.id.indicator)
    TabPageIndicator indicator;

    //头像图标
    @BindView(R.id.user_profile_icon)
    NetImageView userProfileIcon;

    //消息数量显示
    @BindView(R.id.unread_count)
    ImageView unReadCount;

    @BindView(R.id.tv_search)
    TextView searchText;
    @BindView(R.id.quick_action)
    FrameLayout adIcon;
    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.public_timeline_actionbar)
    View actionBar;
    @BindView(R.id.divider)
    View viewDivider;
    @BindView(R.id.layout_quick_add)
    LinearLayout layoutQuickAdd;
    @BindView(R.id.iv_add_stock)
    ImageView ivAddStock;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    //快捷操作入口的提示标记
    @BindView(R.id.quick_action_sign)
    ImageView quickActionSign;
    /**
     * Built once, together with the root view; its popup menu is anchored to adIcon and opened or
     * closed by onQuickAction.
     */
    private PopWindowHolder popWindowHolder;
    private PublicTimelinePagerAdapter pagerAdapter;

    /**
     * One slot per category, sized in loadCategories and filled in instantiateItem; a slot stays
     * null until the pager has created that page, so readers must null-check it (see
     * hasCurrentPage).
     */
    private PublicTimelineItemFragmentV2[] pageFragments;

    /**
     * Set in onResume and cleared in onStop and after a notice opens, so the delayed notice check
     * in showNoticeIfResumed fires at most once per resume.
     */
    private boolean isResumed;
    //引导弹窗埋点中的 added 参数，展示过自选引导后为1
    private int addedCount = 0;
    //处理各种定时及子页面发来的消息
    private WeakHandler timelineHandler;
    private View rootView;
    private PrivacyAgreementDialogManager privacyDialogManager;
    //标签页分类
    private List<PublicTimelineCategory> categories = new ArrayList<>();
    /**
     * Last app bar state seen; new pages are created with it so they start in step with the
     * header.
     */
    private State appBarState = State.EXPANDED;
    //辅助记录当前处在哪一个子Fragment
    private int currentPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(1100, null, null);
        // Created before the receivers are registered, because privacyDialogReceiver calls show on
        // it.
        privacyDialogManager = new PrivacyAgreementDialogManager(getContext());
        registerBroadcastReceiver();
        startPageTrack(1001);

        // The handler must exist before scheduleUnreadRefresh, which removes and posts messages on
        // it.
        timelineHandler = new WeakHandler<>(timelineMessageHandler);
        scheduleUnreadRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and bound only the first time; later calls return the same view
        // tree, so bound fields and the app bar listener are set up only once.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_cmy_public_timeline_v2, container, false);
            ButterKnife.bind(this, rootView);
            popWindowHolder = new PopWindowHolder();
            ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
            // The action bar grows by the status bar height and gets the same amount as top
            // padding, so its content sits below the status bar. Example: with a 72 px status bar
            // and a 168 px action bar, height is 240 px and top padding is 72 px.
            layoutParams.height = StatusBarHelper.getStatusBarHeight(getContext()) + DisplayUtils.getActionBarHeight(getContext());
            actionBar.setLayoutParams(layoutParams);
            actionBar.setPadding(0, StatusBarHelper.getStatusBarHeight(getContext()), 0, 0);
            CoordinatorLayout.LayoutParams layoutParams1 = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            layoutParams1.setBehavior(new FixAppBarLayoutBehavior());

            // Forwards each collapsed/expanded change to onAppBarStateChanged, which passes it to
            // the pages and recolours the tab indicator.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    onAppBarStateChanged(state);
                }
            });
        } else {
            // A reused view may still be attached to the previous container; Android throws if a
            // view that already has a parent is added again, so it is detached first.
            if (rootView.getParent() != null) {
                // * We need to remove it before adding it to new parent.
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs every time the view is created, including when rootView is reused, so header
        // buttons, categories and pager are rebuilt each time.
        refreshHeaderButtons();
        loadCategories();
        refreshUserInfo();
        privacyDialogManager.checkAndShow();

        updateSearchHint();

        // First-run guide, shown at most once because of the stored flag. An extra of 0 returns
        // without setting the flag, so a later launch can still show it. An extra of 2 shows the
        // personal guide. An extra of 1 shows the stock guide, which chains to the personal guide
        // when dismissed. Any other non-zero value only sets the flag.
        Intent intent = getActivity().getIntent();
        if (intent != null && !SnowballPreferences.getBoolean(getContext(), "interest_to_main_with_new_header", false)) {
            int guideType = intent.getIntExtra("interest_to_main", 0);
            if (guideType == 0) {
                return;
            }
            if (guideType == 2) {
                showPersonalGuide();
            } else if (guideType == 1) {
                showStockGuide();
            }
            SnowballPreferences.putBoolean(getContext(), "interest_to_main_with_new_header", true);
            // Reloaded after the flag is written because updateUserAvatar picks its default image
            // partly from the same preference key.
            refreshUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // The notice is not opened here; postNoticeCheck waits two seconds and opens it only if
        // the fragment is still resumed.
        if (AdManager.getInstance().shouldShowNotice("index")) {
            postNoticeCheck();
        }
        // Restores the quick-add bar from the stored tip flag; handler message 103 and the close
        // button update that flag.
        updateQuickAddVisibility(AppPreferences.getShowTip(false));

        EventTracker.track(new TrackEvent(1001, 8));
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }


    @Override
    public void onCleanup() {
        // Refreshes the visible page back to the top; hasCurrentPage guards against pages not yet
        // created.
        if (hasCurrentPage()) {
            pageFragments[currentPosition].refreshToTop();
        }
    }

    @Override
    public void onFirstVisible() {
        refreshUserInfo();
        // After the avatar reload, the current page is refreshed the same way as in onCleanup.
        this.onCleanup();
    }

    /**
     * Inflates the quick-action popup and binds its items to the click methods below through
     * ButterKnife. Each item handler calls togglePopWindow first, which closes the popup because
     * it is showing when an item is tapped.
     */
    class PopWindowHolder {
        PopupWindowWithMask popWindow;

        @BindView(R.id.item_switch_mode)
        TextView itemSwitchNightMode;

        @BindView(R.id.item_add_friend)
        TextView itemAddFriend;

        @OnClick(R.id.item_switch_mode)
        void onSwitchMode() {
            // A null context means the fragment is detached, so nothing is sent.
            Context context = getContext();
            if (context == null) {
                return;
            }

            togglePopWindow();
            // Only announces the theme change by local broadcast; the switch itself is left to
            // whatever receives this action.
            Intent intent = new Intent("INTENT_TIME_LINE_SWITCH_THEME");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            EventTracker.track(1100, 53);
            AppPreferences.setThemeChanged(true);
        }

        @OnClick(R.id.item_post_status)
        void onPostStatus() {
            togglePopWindow();

            // Anonymous users are sent to login instead; the popup has already been closed.
            if (AccountManager.getInstance().isAnonymous()) {
                LoginRouter.startLogin(getActivity());
                return;
            }

            Intent intent;
            // The home-friend flag chooses which of the two post menus opens; both get the same
            // "ptl" source extra.
            if(AppPreferences.getEnableHomeFriend(false)){
                intent = new Intent(getContext(), PostMenuActivity.class);
            }else {
                intent = new Intent(getContext(), TimelineMenuActivity.class);
            }
            intent.putExtra("extra_source", "ptl");
            startActivityWithAnimation(intent, 0, 0);
            EventTracker.track(1100, 50);
        }

        @OnClick(R.id.item_create_cube)
        void onCreateCube() {
            togglePopWindow();

            if (AccountManager.getInstance().isAnonymous()) {
                LoginRouter.startLogin(getActivity());
                return;
            }
            ApiManager.peekInstance();
            // The server decides whether a cube may be created: on success the create screen
            // opens, otherwise the server's message is shown as a toast and errors show as error
            // toasts.
            ApiManager.getHttpClient()
                    .checkCreateCube(new ClientCallback<ApiResult>(PublicTimelineFragmentV2.this) {
                        @Override
                        public void onError(SNBFClientException exception) {
                            ToastUtils.showError(exception);
                        }

                        @Override
                        public void onResponse(ApiResult result) {
                            if (result.isSuccess()) {
                                Intent intent = new Intent(getContext(), CreateCubeActivity.class);
                                startActivity(intent);
                            } else {
                                ToastUtils.showToast(result.getMessage());
                            }
                        }
                    });

            EventTracker.track(1100, 51);
        }

        @OnClick(R.id.item_add_stock)
        void onAddStock() {
            togglePopWindow();
            // Request code 5 makes onActivityResult reapply the search hint when the search screen
            // returns OK.
            startActivityForResultWithAnimation(new Intent(getContext(), USearchActivity.class), 5, R.anim.pop_in, R.anim.default_fade_out);
            EventTracker.track(1100, 52);
        }

        /**
         * 加好友点击事件
         */
        @OnClick(R.id.item_add_friend)
        void addFriendClick() {
            togglePopWindow();
            Intent intent = new Intent(getContext(), FindPeopleActivity.class);
            startActivity(intent);
            // Clears the first-time flag, so onQuickAction shows the regular add-friend icon from
            // then on.
            SnowballPreferences.setFindFriendItemFirst(getContext(), false);
            EventTracker.track(1100, 62);
        }

        /**
         * Returns early when there is no activity or inflater, leaving popWindow null;
         * togglePopWindow then does nothing.
         */
        PopWindowHolder() {
            if (getActivity() == null) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }

            View view = inflater.inflate(R.layout.fragment_cmy_public_timeline_popwindow, null);
            popWindow = new PopupWindowWithMask(getContext());
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            if (display != null) {
                // The content is measured against the full display size to get its natural width,
                // which becomes the fixed popup width; the height wraps the content.
                view.measure(display.getWidth(), display.getHeight());
                int width = view.getMeasuredWidth();
                popWindow.setWidth(width);
            }
            popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A fully transparent background, so only the inflated layout is visible.
            popWindow.setBackgroundDrawable(new ColorDrawable(0x0));
            popWindow.setContentView(view);

            ButterKnife.bind(this, view);

            // The label names the mode the item switches to: the day-mode label in night mode, the
            // night-mode label otherwise.
            if(AppEngine.getInstance().isNightMode()){
                itemSwitchNightMode.setText("日间模式");
            }else {
                itemSwitchNightMode.setText("夜间模式");
            }

        }

        private void togglePopWindow() {
            if (popWindow == null) {
                return;
            }

            if (popWindow.isShowing()) {
                popWindow.dismiss();
            } else {
                // showAsDropDown lines up the popup's left edge with the anchor's left edge plus
                // the offset. Shifting left by the popup width and back by 34 dp puts the popup's
                // right edge 34 dp right of the anchor's left edge. Example: with a 400 px wide
                // popup and 34 dp = 102 px, the offset is -298.
                int offset = (int) (0 - popWindow.getWidth() + DisplayUtils.dip2px(34.0F));
                popWindow.showAsDropDown(adIcon, offset, 0);
            }
        }
    }

    class PublicTimelinePagerAdapter extends FragmentPagerAdapter {

        public PublicTimelinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached page if one exists, else a new page built with the current app
            // bar state and category. Caching happens in instantiateItem, which receives what this
            // returns.
            if (pageFragments[position] != null) {
                return pageFragments[position];
            } else {
                PublicTimelineItemFragmentV2 fragment = PublicTimelineItemFragmentV2.newInstance(appBarState, categories.get(position));
                fragment.handler = timelineHandler;
                return fragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class can return a fragment the FragmentManager already holds, for example
            // after recreation, so the shared handler and category are reassigned every time.
            PublicTimelineItemFragmentV2 fragment = (PublicTimelineItemFragmentV2) super.instantiateItem(container, position);
            fragment.handler = timelineHandler;
            fragment.category = categories.get(position);
            //每实例化一个Fragment则进行一次赋值
            pageFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            //回调，动态刷新时则重新建一个
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Zero pages until loadCategories has sized the array to the category count.
            return pageFragments != null ? pageFragments.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the category's column text, for example "头条" for category 200 in
            // the built-in list.
            return categories.get(position).getColumn();
        }
    }

    /**
     * 绑定头条下方的按钮
     */
    public void refreshHeaderButtons() {
        // Runs before the config checks, so the quick-action sign is refreshed even when no header
        // config is stored.
        updateQuickActionSign();

        String headerJson = AppPreferences.getEnterButtonConfig(null);

        // With no stored config, no context or no bound view, the header is left unchanged rather
        // than hidden.
        if (getContext() == null || headerContainer == null || TextUtils.isEmpty(headerJson)) {
            return;
        }
        headerContainer.setVisibility(View.VISIBLE);
        LinearLayout buttonsContainer = headerContainer.findViewById(R.id.buttons_container);
        buttonsContainer.removeAllViews();
        buttonsContainer.setVisibility(View.VISIBLE);
        // Gson needs a TypeToken to keep the ArrayList<EnterButton> element type through erasure.
        Type buttonType = new TypeToken<ArrayList<EnterButton>>() {
        }.getType();
        ArrayList<EnterButton> buttons = GsonProvider.getGson().fromJson(headerJson, buttonType);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        //设置头条下的按钮最大显示个数
        int maxCount = Math.min(buttons.size(), 5);
        for (int i = 0; i < maxCount; i++) {
            EnterButton enterButton = buttons.get(i);
            View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.cmy_discover_header_button, null);
            buttonView.setLayoutParams(params);
            bindHeaderButton(enterButton, buttonView);
            buttonsContainer.addView(buttonView);
        }
        headerLoaded = true;
    }

    boolean headerLoaded = false;

    private void bindHeaderButton(final EnterButton enterButton, View buttonView) {
        TextView buttonText = buttonView.findViewById(R.id.button_text);
        buttonText.setText(enterButton.getButtonName());
        NetImageView buttonIcon = buttonView.findViewById(R.id.button_icon);
        // Uses the dark icon URL in night mode and the normal one otherwise.
        buttonIcon.loadImage(AppEngine.getInstance().isNightMode() ? enterButton.getImageLink_3x_dark() : enterButton.getImageLink_3x());
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes to the button's target URL and tracks the tap with the button name.
                UrlRouter.route(enterButton.getTargetUrl(), getContext());
                TrackEvent event = createTrackEvent(1100, 4);
                event.addProperty("nav_name", enterButton.getButtonName());
                EventTracker.track(event);
            }
        });
    }

    /**
     * 根据用户的头像地址设置头像，无头像时显示默认图
     */
    public void updateUserAvatar(@NonNull User user) {
        String avatarUrl = user.getProfileImageWidth_100();
        boolean isFirstVersion = AppPreferences.getBoolean("interest_to_main_with_new_header", false);
        boolean showPublicBar = PublicBarManager.getInstance().isShowPublicBar();
        // The blue default is used only when neither the first-run flag nor the public bar is on;
        // otherwise the new-user icon is used, in its night or day variant.
        int defaultResId = !isFirstVersion && !showPublicBar ? R.drawable.profile_blue_30 :
                (AppEngine.getInstance().isNightMode()
                ? R.drawable.icon_new_user_night : R.drawable.icon_new_user_day);
        // An empty URL loads the chosen default drawable at 33 dp square; any other URL is loaded
        // from the network.
        if (TextUtils.isEmpty(avatarUrl)) {
            int size = (int) DisplayUtils.dip2px(33.0F);
            userProfileIcon.loadResource(defaultResId, size, size);
        } else {
            userProfileIcon.loadImage(avatarUrl);
        }
    }

    @OnClick(R.id.user_profile_container)
    void onUserProfileContainer() {
        startActivity(new Intent(getContext(), MyProfileActivity.class));

        // "scale" is "1" when the first-run flag or the public bar is on, else "0"; "personal" is
        // "1" only if the cached user has a non-empty avatar URL.
        TrackEvent event = createTrackEvent(1100, 1);
        boolean isFirstVersion = AppPreferences.getBoolean("interest_to_main_with_new_header", false);
        boolean showPublicBar = PublicBarManager.getInstance().isShowPublicBar();
        event.addProperty("scale", isFirstVersion || showPublicBar ? "1" : "0");
        User user = UserRepository.getInstance().getUserById(AccountManager.getInstance().getUid());
        boolean hasAvatar = false;
        if (user != null) {
            hasAvatar = !TextUtils.isEmpty(user.getProfileImageWidth_100());
        }
        event.addProperty("personal", hasAvatar ? "1" : "0");
        EventTracker.track(event);
    }

    @OnClick(R.id.quick_search)
    void onHomeSearch() {
        Intent intent = new Intent(getContext(), USearchActivity.class);
        intent.putExtra("extra_from_page", "ptl");
        // Request code 5, handled in onActivityResult by reapplying the search hint.
        startActivityForResultWithAnimation(intent, 5, R.anim.pop_in, R.anim.default_fade_out);
    }

    @OnClick(R.id.action_message)
    void onActionMessage() {
        // Only a MainActivity host can open the message center; with any other host the tap does
        // nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openMessageCenter();
        }
    }

    @OnClick(R.id.quick_action)
    void onQuickAction() {
        if (null != popWindowHolder) {
            popWindowHolder.togglePopWindow();
        }
        // The add-friend item is hidden when home-friend is enabled. Otherwise its icon depends on
        // whether it was ever tapped and on night mode, and it is shown.
        if(AppPreferences.getEnableHomeFriend(false)){
            popWindowHolder.itemAddFriend.setVisibility(View.GONE);
        }else {
            Drawable drawable;
            if(SnowballPreferences.isFindFriendItemFirst(getContext(), true)) {
               drawable = ResourceUtils.getDrawable(AppEngine.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_night_first
                        : R.drawable.icon_im_newtalk_add_first);
            } else {
               drawable = ResourceUtils.getDrawable(AppEngine.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_timeline_night
                        : R.drawable.icon_im_newtalk_add);
            }

            // setCompoundDrawables draws the drawable within its own bounds, so the bounds must be
            // set first; here they come from the intrinsic width and the minimum height.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            popWindowHolder.itemAddFriend.setCompoundDrawables(drawable, null, null, null);
            popWindowHolder.itemAddFriend.setVisibility(View.VISIBLE);
        }
        // Marks the quick action as seen, then refreshes the sign, which hides it.
        SnowballPreferences.setQuickActionFirst(getContext(), false);
        updateQuickActionSign();
        EventTracker.track(1100, 49);
    }

    /**
     * 页面切换或滚动时将position记录到currentPosition
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * AppBar 状态变化时同步给子页面，并更新指示器背景色
     */
    private void onAppBarStateChanged(State state) {
        // The state is stored even before pages exist, so pages created later start with it
        // through getItem.
        appBarState = state;

        if (pageFragments == null) {
            return;
        }
        for (int i = 0; i < pageFragments.length; i++) {
            if (pageFragments[i] != null) {
                pageFragments[i].setAppBarState(state);
            }
        }

        if (getActivity() != null) {
            // Collapsed uses the navigation colour and expanded the background colour; any other
            // state leaves the indicator colour unchanged.
            if (state == State.COLLAPSED) {
                indicator.setTextBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_nav_color, getActivity()));
            } else if (state == State.EXPANDED) {
                indicator.setTextBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_bg_color, getActivity()));
            }
        }
    }

    /**
     * 读取标签页配置，配置无效时使用默认配置，并初始化ViewPager
     */
    public void loadCategories() {
        categories.clear();
        // Stored config if present, otherwise the built-in list of eight categories passed as the
        // default.
        String categoryStr = AppPreferences.getPublicTimelineConfig("[{\"category\":200,\"column\":\"头条\",\"en\":\"personal_recommend\"},{\"category\":6,\"column\":\"直播\",\"en\":\"livenews\"},{\"category\":111,\"column\":\"房产\",\"en\":\"property\"},{\"category\":102,\"column\":\"港股\",\"en\":\"hk\"},{\"category\":104,\"column\":\"基金\",\"en\":\"financial_management\"},{\"category\":101,\"column\":\"美股\",\"en\":\"us\"},{\"category\":110,\"column\":\"保险\",\"en\":\"insurance\"},{\"category\":105,\"column\":\"沪深\",\"en\":\"cn\"}]");
        Type type = new TypeToken<ArrayList<PublicTimelineCategory>>() {
        }.getType();
        categories = GsonProvider.getGson().fromJson(categoryStr, type);
        // Falls back to the built-in list when parsing gives null, fewer than four entries, or a
        // second entry whose category is not 6. Example: a stored list of 200, 102, 101, 105 has
        // 102 second, so the built-in list is used.
        if (categories == null || categories.size() < 4 || categories.get(1).getCategory() != 6) {
            categoryStr = "[{\"category\":200,\"column\":\"头条\",\"en\":\"personal_recommend\"},{\"category\":6,\"column\":\"直播\",\"en\":\"livenews\"},{\"category\":111,\"column\":\"房产\",\"en\":\"property\"},{\"category\":102,\"column\":\"港股\",\"en\":\"hk\"},{\"category\":104,\"column\":\"基金\",\"en\":\"financial_management\"},{\"category\":101,\"column\":\"美股\",\"en\":\"us\"},{\"category\":110,\"column\":\"保险\",\"en\":\"insurance\"},{\"category\":105,\"column\":\"沪深\",\"en\":\"cn\"}]";
            categories = GsonProvider.getGson().fromJson(categoryStr, type);
        }

        // A fresh array drops references to the old pages; the adapter then fills it again as
        // pages are instantiated.
        pageFragments = new PublicTimelineItemFragmentV2[categories.size()];

        //这里的adapter是ViewPager的adapter
        pagerAdapter = new PublicTimelinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicator.setViewPager(viewPager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        //这里的notify是通知adapter刷新
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 3 (quick-add interests screen), 4 (notice) and 5 (search) are handled only on
        // RESULT_OK. Request 3 jumps to the first tab, refreshes it and hides the quick-add bar,
        // and request 4 refreshes the current page.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    viewPager.setCurrentItem(0);
                    currentPosition = 0;
                    onCleanup();
                    layoutQuickAdd.setVisibility(View.GONE);
                }
                break;
                case 4: {
                    onCleanup();
                }
                break;
                case 5: {
                    applySearchHint();
                }
                break;
            }
        }

        // Every result, whatever its code, is also passed to the current page.
        if (hasCurrentPage()) {
            pageFragments[currentPosition].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {

        // Unregisters the same five receivers, on the same application-level manager, that
        // registerBroadcastReceiver used.
        LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(enterButtonReceiver);
        LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(searchTextReceiver);
        LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(privacyDialogReceiver);
        LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(noticeReceiver);

        super.onDestroy();
    }

    /**
     * 4分钟后向handler发送未读提醒消息
     */
    public void scheduleUnreadRefresh() {
        // Any pending reminder is removed first, so at most one is queued. The delay is 4 × 60 ×
        // 1000 = 240000 ms, and the handler reschedules on messages 100 and 101, making the
        // reminder repeat.
        timelineHandler.removeMessages(100);
        Message msg = new Message();
        msg.what = 100;
        timelineHandler.sendMessageDelayed(msg, 4 * 60 * 1000);
    }

    /**
     * 刷新快捷添加自选的显示以及点击事件
     */
    public void updateQuickAddVisibility(boolean showTips) {
        // Listeners and theme images are set on every call, so a night-mode change takes effect
        // the next time this runs.
        ivClose.setOnClickListener(this::onQuickAddClose);
        layoutQuickAdd.setOnClickListener(this::onQuickAddClick);
        if(AppEngine.getInstance().isNightMode()){
            ivAddStock.setImageResource(R.drawable.img_stock_add_night);
            ivClose.setImageResource(R.drawable.icon_close_night);
            viewDivider.setBackgroundResource(R.drawable.stock_shadow_bg_night);
        }else {
            ivAddStock.setImageResource(R.drawable.img_stock_add);
            ivClose.setImageResource(R.drawable.icon_close_day);
            viewDivider.setBackgroundResource(R.drawable.stock_shadow_bg);
        }
        layoutQuickAdd.setVisibility(showTips ? View.VISIBLE : View.GONE);
    }

    //关闭快捷添加自选提示
    private void onQuickAddClose(View view){
        // Hides the bar, stores the choice, and tells the server to close the "portfolio" guide;
        // both callbacks are empty, so the server result does not change anything here.
        layoutQuickAdd.setVisibility(View.GONE);
        AppPreferences.setShowTip(false);
        ApiManager.peekInstance(); ApiManager.getHttpClient().closeGuide("portfolio", new HttpCallback<Boolean>() {
            @Override
            public void onError(SNBFClientException e) {

            }

            @Override
            public void onResponse(Boolean aBoolean) {
            }
        });

        EventTracker.track(1100, 58);
    }

    //点击快捷添加自选
    private void onQuickAddClick(View view) {
        final Context context = getContext();
        if (context instanceof Activity) {
            // Request code 3, which onActivityResult handles by moving to the first tab and hiding
            // this bar.
            InterestedActivity.start((Activity) context, new ArrayList<>(), 3);
            EventTracker.track(1100, 57);
        }
    }

    private void refreshUserInfo() {
        // Uses the cached user when present; otherwise the user is fetched from the server and
        // cached.
        User user = UserRepository.getInstance().getUserById(AccountManager.getInstance().getUid());
        if (user != null) {
            updateUserAvatar(user);
        } else {
            fetchUserInfo();
        }
    }

    public void fetchUserInfo() {
        String uid = String.valueOf(AccountManager.getInstance().getUid());
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchUser(uid, new ClientCallback<User>(this) {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onResponse(User user) {
                // The response is cached before the check, and the avatar is updated only when the
                // user and its default image URL are non-null.
                UserRepository.getInstance().saveUser(user);
                if (user != null && user.getProfileDefaultImageUrl() != null) {
                    updateUserAvatar(user);
                }
            }
        });
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        // Five local actions, each tied to one receiver below.
        IntentFilter intentFilter = new IntentFilter("intent_action_enter_button_config_updated");
        IntentFilter userInfoFilter = new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO");
        IntentFilter searchTextIntentFilter = new IntentFilter("action_search_text_status_changed");

        IntentFilter privacyDialogFilter = new IntentFilter("com.xieqiu.android.action.privacyAgreementDialog.Show");

        IntentFilter noticeFilter = new IntentFilter("extra_generate_notice");

        LocalBroadcastManager.getInstance(getHostApplication()).registerReceiver(enterButtonReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getHostApplication()).registerReceiver(userInfoReceiver, userInfoFilter);
        LocalBroadcastManager.getInstance(getHostApplication()).registerReceiver(searchTextReceiver, searchTextIntentFilter);

        LocalBroadcastManager.getInstance(getHostApplication()).registerReceiver(privacyDialogReceiver, privacyDialogFilter);
        LocalBroadcastManager.getInstance(getHostApplication()).registerReceiver(noticeReceiver, noticeFilter);
    }

    private BroadcastReceiver enterButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHeaderButtons();
        }
    };

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The user is read from the "user_key" extra; without it the avatar is left unchanged.
            User currentUser = null;
            if (intent != null && intent.getExtras() != null) {
                currentUser = intent.getExtras().getParcelable("user_key");
            }
            if (currentUser != null) {
                updateUserAvatar(currentUser);
            }
        }
    };

    private BroadcastReceiver searchTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || searchText == null) {
                return;
            }

            boolean exist = intent.getBooleanExtra("extra_search_text_exist", false);
            String text = intent.getStringExtra("extra_search_text");

            // Shows the broadcast text only when it is flagged as present and non-empty; otherwise
            // the hint is recomputed.
            if (exist && !TextUtils.isEmpty(text)) {
                searchText.setText(text);
            } else {
                updateSearchHint();
            }
        }
    };

    private BroadcastReceiver privacyDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            privacyDialogManager.show();
        }
    };

    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postNoticeCheck();
        }
    };

    /**
     * Messages from the timer and from child pages. Messages 100 and 101 broadcast the unread
     * reminder as on or off, then restart the four-minute timer. Message 103 carries a Boolean for
     * the quick-add tip. Message 104 carries a category and forwards an animation message only for
     * the page on screen.
     */
    private HandlerCallback timelineMessageHandler = new HandlerCallback() {
        @Override
        public void handleMessage(Message msg) {

            // A detached fragment has no context, so queued messages are dropped; this also stops
            // the reminder cycle.
            Context context = getContext();
            if (context == null) {
                return;
            }

            boolean showRemind;
            switch (msg.what) {
                case 100: {
                    Intent intent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                    intent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    scheduleUnreadRefresh();
                }
                break;
                case 101: {
                    Intent intent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                    intent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    scheduleUnreadRefresh();
                }
                break;
                case 103: {
                    //获取新的showTips状态
                    showRemind = (Boolean) msg.obj;
                    AppPreferences.setShowTip(showRemind);
                    updateQuickAddVisibility(showRemind);
                }
                break;
                case 104: {
                    // Compared by reference. Pages get their category objects from this list in
                    // instantiateItem, so a message from a page built before the last
                    // loadCategories never matches.
                    if ((PublicTimelineCategory) msg.obj == categories.get(currentPosition)) {
                        String animateMessage = msg.getData().getString("TIMER_HANDLER_MSG_ANIMATE_MESSAGE_PARAM_MESSAGE_STRING");
                        Intent intent = new Intent("INTENT_TIME_LINE_ANIMATE_MESSAGE");
                        intent.putExtra("EXTRA_TIME_LINE_ANIMATE_MESSAGE", animateMessage);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * 显示个人中心引导弹窗
     */
    public void showPersonalGuide(){
        PopupWindow guideWindow = createGuidePopup(R.layout.guide_personal_center);
        setWindowAlpha(0.3f);
        //表示x方向相对锚点的偏移
        int xOffset = (int) -DisplayUtils.dip2px(8.0F);
        int yOffset = -(int)DisplayUtils.dip2px(33.0F);
        guideWindow.showAsDropDown(userProfileIcon, xOffset, yOffset);
        guideWindow.setOnDismissListener(()-> dismissPersonalGuide(guideWindow));

        TrackEvent event = new TrackEvent(1100, 74);
        event.addProperty("added", String.valueOf(addedCount));
        EventTracker.track(event);
    }

    private void dismissPersonalGuide(PopupWindow guideWindow){
        setWindowAlpha(1.0f);
        guideWindow.dismiss();

        TrackEvent event = new TrackEvent(1100, 75);
        event.addProperty("added", String.valueOf(addedCount));
        EventTracker.track(event);

    }

    public void showStockGuide(){
        PopupWindow guideWindow = createGuidePopup(R.layout.guide_stock);

        setWindowAlpha(0.3f);
        // x is 1.5/5 of the screen width minus 25 dp. Example: a 1080 px screen at 3x density
        // gives 324 − 75 = 249 px.
        int xOff = (int) (DisplayUtils.getScreenWidth(getContext()) *1.5 / 5 -DisplayUtils.dip2px(25.0F));
        int yOff = DisplayUtils.getScreenHeight(getContext());
        guideWindow.showAtLocation(guideWindow.getContentView(), Gravity.START, xOff, yOff);
        guideWindow.setOnDismissListener(()-> dismissStockGuide(guideWindow));

        // Set before the stock guide is dismissed, so the personal guide that follows reports
        // added = 1.
        addedCount = 1;
        EventTracker.track(new TrackEvent(1100, 72));
    }

    private void dismissStockGuide(PopupWindow guideWindow){
        setWindowAlpha(1.0f); guideWindow.dismiss();
        // Dismissing the stock guide restores full alpha, then opens the personal guide.
        showPersonalGuide();
        EventTracker.track(new TrackEvent(1100, 73));
    }

    /*
     *设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window and needs an attached activity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    public PopupWindow createGuidePopup(int layoutId){
        LayoutInflater layoutInflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View guideView=layoutInflater.inflate(layoutId,null);

        PopupWindowWithMask guideWindow=new PopupWindowWithMask(getContext());
        // Neither focusable nor touchable, so the guide does not take input meant for the screen.
        guideWindow.setFocusable(false); guideWindow.setTouchable(false);
        guideWindow.setOutsideTouchable(true);

        guideWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        guideWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        guideWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        guideWindow.setContentView(guideView);
        return guideWindow;
    }


    /**
     * Used after search returns: sets the ad title as the hint, not the text, or falls back to
     * updateSearchHint.
     */
    private void applySearchHint() {
        if (AdManager.getInstance().hasSearchHint()) {
            String adTitle = JsonUtils.getString(AdManager.getInstance().getSearchHintConfig(), "title");
            searchText.setHint(adTitle);
        } else {
            updateSearchHint();
        }
    }

    /**
     * Text priority: non-empty ad title, then the first cached hot-search title, then the default
     * search string.
     */
    private void updateSearchHint() {
        if (AdManager.getInstance().hasSearchHint()) {
            String searchHint = JsonUtils.getString(AdManager.getInstance().getSearchHintConfig(), "title");
            if (!TextUtils.isEmpty(searchHint)) {
                searchText.setText(searchHint);
                return;
            }
        }

        List<SearchTodayHots> searchTodayHotsList = getCachedSearchHots();
        if (searchTodayHotsList != null && searchTodayHotsList.size() != 0) {
            searchText.setText(searchTodayHotsList.get(0).getTitle());
        } else {
            searchText.setText(getString(R.string.search_input_hint));
        }
    }

    private List<SearchTodayHots> getCachedSearchHots() {
        // Returns null when nothing is stored, which updateSearchHint treats like an empty list.
        String jsonString = SnowballPreferences.getSearchTodayHots(getContext(), "");
        if (!TextUtils.isEmpty(jsonString)) {
            return new Gson().fromJson(jsonString, new TypeToken<List<SearchTodayHots>>() {
            }.getType());
        }
        return null;
    }

    public void setUnreadBadge(String badge) {
        DisplayUtils.showUnreadCount(badge, unReadCount);
    }

    /**
     * 更新快捷操作入口的提示标记
     */
    public void updateQuickActionSign() {
        if (quickActionSign == null) {
            return;
        }
        boolean showSign = SnowballPreferences.isQuickActionFirst(getContext(), true);
        boolean homeFriendEnabled = AppPreferences.getEnableHomeFriend(false);
        // The sign shows only while the quick action has never been tapped and home-friend is
        // disabled.
        quickActionSign.setVisibility(showSign && !homeFriendEnabled
                ? View.VISIBLE : View.GONE);
    }

    private boolean hasCurrentPage() {
        // Guards against pages not yet built, a position beyond the array, and a slot not yet
        // instantiated.
        return pageFragments != null
                && pageFragments.length > currentPosition
                && pageFragments[currentPosition] != null;
    }

    private void postNoticeCheck() {
        // Delayed two seconds on the main thread; whether to open the notice is decided only when
        // the delay ends.
        ThreadUtils.MainThreadScheduler.schedule(this::showNoticeIfResumed, 2L, TimeUnit.SECONDS);
    }

    private void showNoticeIfResumed() {
        if (isResumed) {
            Intent intent = new Intent(getActivity(), GeneralNoticeActivity.class);
            intent.putExtra("extra_notice_id", AdManager.getInstance().getNoticeId());
            startActivityForResultWithAnimation(intent, 4, R.anim.default_fade_in, R.anim.default_fade_out);
            // Cleared so the same resume cannot open the notice twice; the next onResume sets it
            // again.
            isResumed = false;
        }
    }
}

/*
 * Shows one stock's statuses as two feeds, 热帖 (requested with sort "alpha") and 新帖 (sort "time"),
 * above an avatar strip of active followers. Each feed keeps its own list and page counter.
 * loadData adds a header holding the type buttons and search, wires load-more, listens for two
 * local broadcasts and fetches follow info. onFirstShown then applies the saved type through
 * switchStatusType. That call dereferences hotButton and newButton, which only bindTypeButtons
 * sets, so loadData must run first. A follow-info response is posted as a sticky event and, unless
 * the hint was dismissed for this symbol, leads to an active-follower request that fills the
 * strip.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.search.StockStatusSearchActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockFollowersActivity;
import com.sollenex.android.stock.event.FollowInfoHolder;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import rx.android.content.ContentObservable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StockStatusListFragment extends BaseStatusListFragment {

    /**
     * Pages loaded so far for each feed. The adapter is handed these lists through setNewData, and
     * load-more appends here before calling refreshItems.
     */
    ArrayList<Status> hotStatuses = new ArrayList<>();
    ArrayList<Status> newStatuses = new ArrayList<>();
    Button hotButton;
    Button newButton;
    /**
     * Restored from preferences with 新帖 as default. This class only ever stores 热帖 or 新帖; any
     * other value is treated as 新帖 for sort and page, and refreshListForType leaves the adapter
     * data alone for it.
     */
    String statusType = AppPreferences.getStockStatusType("新帖");
    /**
     * Number of the last page loaded for each feed. refreshStatuses resets it to 1, and each
     * non-empty load-more response adds one.
     */
    private int hotPage = 1;
    private int newPage = 1;
    /**
     * Replaced by each successful follow-info response; refreshFollowers reads followCount from
     * it.
     */
    private StockFollowInfo followInfo = new StockFollowInfo();

    public static StockStatusListFragment newInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        StockStatusListFragment fragment = new StockStatusListFragment();
        Bundle args = new Bundle();
        // Quote and tab title value go into the arguments bundle under "quote" and "title".
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void prepareData() {
        refreshStatuses();
    }

    @Override
    public void onFirstShown() {
        switchStatusType(statusType);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Inflated against recyclerView without attaching, so it gets the list's layout params and
        // is then added as an adapter header.
        View typeView = LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_status_type, recyclerView, false);
        adapter.addHeaderView(typeView);
        bindTypeButtons(typeView);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Captured at request time so that a response arriving after the user switched
                // tabs is appended to the feed it was asked for.
                final String sourceType = statusType;
                String sort = "热帖".equals(sourceType) ? "alpha" : "time";
                // The request below asks for page + 1; for example, with hotPage 1 it requests
                // page 2, and on success hotPage becomes 2.
                int page = "热帖".equals(sourceType) ? hotPage : newPage;
                ApiManager.ensureInitialized();
                // Page size is 10, and the id of the last item the adapter currently shows is sent
                // along.
                ApiManager.getClient().getStockStatuses(
                        null, requestSymbol(), "all", page + 1, 10,
                        getLastStatusId(), sort, false,
                        new HttpCallback<ArrayList<Status>>() {
                            @Override
                            public void onResponse(ArrayList<Status> statusArrayList) {
                                // A null or empty page ends load-more without touching the lists
                                // or counters.
                                if (statusArrayList == null || statusArrayList.size() == 0) {
                                    adapter.loadMoreEnd();
                                    return;
                                }
                                adapter.loadMoreComplete();
                                // Blocked statuses are removed after the emptiness check, so a
                                // page made only of blocked statuses still advances the counter
                                // while adding nothing.
                                filterBlocked(statusArrayList);
                                if ("热帖".equals(sourceType)) {
                                    hotStatuses.addAll(statusArrayList);
                                    hotPage++;
                                } else {
                                    newStatuses.addAll(statusArrayList);
                                    newPage++;
                                }
                                adapter.loadMoreComplete();
                                adapter.refreshItems();
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                // The counter is unchanged on failure, so a retry asks for the
                                // same page again.
                                adapter.loadMoreFail();
                            }
                        });
                // Tracked each time a load-more request is sent, whatever its outcome.
                EventTracker.track(createTrackEvent(1600, 126));
            }
        }, recyclerView);
        // 监听登录成功消息, 刷新关注信息
        addSubscription(ContentObservable.fromLocalBroadcast(
                getContext(), new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // A login can change the follow data, so it is fetched again and the
                        // follower strip rebuilt.
                        loadFollowInfo();
                    }
                })
        );

        addSubscription(ContentObservable.fromLocalBroadcast(
                getContext(), new IntentFilter("com.sollenex.android.intent.action.STOCK_SHOW_HOT_STATUS"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // hotButton stays null until bindTypeButtons runs. performClick goes
                        // through its listener, which ignores the click if 热帖 is already selected.
                        if (hotButton != null) {
                            hotButton.performClick();
                            loadContent();
                        }
                    }
                })
        );
        loadFollowInfo();
    }

    /**
     * Types with an underlying symbol have their statuses requested under that symbol; follow
     * info, followers and search always use stockQuote.symbol.
     */
    private String requestSymbol() {
        String symbol = stockQuote.symbol;
        if (StockTypeUtils.hasUnderlyingSymbol(stockQuote.type)) {
            symbol = stockQuote.underlyingSymbol;
        }
        return symbol;
    }

    private void filterBlocked(ArrayList<Status> statusArrayList) {
        // Removing through the iterator edits the list in place and avoids the
        // ConcurrentModificationException a for-each removal would throw.
        Iterator<Status> iterator = statusArrayList.iterator();
        while (iterator.hasNext()) {
            Status status = iterator.next();
            if (status.isBlocked()) {
                iterator.remove();
            }
        }
    }

    private void refreshStatuses() {
        final String sourceType = statusType;
        String sort = "热帖".equals(sourceType) ? "alpha" : "time";
        ApiManager.ensureInitialized();
        // Always asks for page 1, yet still passes the last id of whatever the adapter shows at
        // that moment.
        ApiManager.getClient().getStockStatuses(
                null, requestSymbol(), "all", 1, 10,
                getLastStatusId(), sort, false,
                new HttpCallback<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> statusArrayList) {
                        // An empty first page ends load-more but keeps the existing list and
                        // counter for that feed.
                        if (statusArrayList == null || statusArrayList.size() == 0) {
                            adapter.loadMoreEnd();
                            return;
                        }
                        // Blocked statuses are dropped before the page replaces the feed's list.
                        filterBlocked(statusArrayList);
                        if ("热帖".equals(sourceType)) {
                            hotStatuses.clear();
                            hotStatuses.addAll(statusArrayList);
                            // Adapter data is swapped only if the user is still on the requested
                            // type; otherwise the list is filled quietly and shown on the next
                            // switch.
                            if (statusType.equals(sourceType)) {
                                adapter.setNewData(hotStatuses);
                            }
                            hotPage = 1;
                        } else {
                            newStatuses.clear();
                            newStatuses.addAll(statusArrayList);
                            if (statusType.equals(sourceType)) {
                                adapter.setNewData(newStatuses);
                            }
                            newPage = 1;
                        }
                    }

                    // Failures are ignored, leaving the feed as it was.
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                    }
                });
    }

    private void loadFollowInfo() {
        // 加载查看关注信息
        ApiManager.ensureInitialized();
        ApiManager.getClient().getStockFollowInfo(stockQuote.symbol, new ClientCallback<StockFollowInfo>(this) {
            @Override
            public void onResponse(StockFollowInfo stockFollowInfo) {
                followInfo = stockFollowInfo;
                // Posted sticky so that subscribers registering later still get the latest
                // FollowInfoHolder for this symbol.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FollowInfoHolder(stockFollowInfo, stockQuote.symbol));
                refreshFollowers();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showException(exception);
            }
        });
    }

    private boolean isFollowerHintDismissed() {
        // Dismissed symbols are kept as a JSON string array in preferences; the default "[]"
        // parses to an empty list.
        String dismissesList = AppPreferences.getDismissedFollowerSymbols("[]");
        List<String> list = GsonProvider.INSTANCE.getGson().fromJson(dismissesList, new TypeToken<List<String>>() {
        }.getType());
        return list.contains(stockQuote.symbol);
    }

    private void saveFollowerHintDismissed() {
        // Read, modify and write back; the contains check keeps each symbol in the array once.
        String dismissesList = AppPreferences.getDismissedFollowerSymbols("[]");
        List<String> list = GsonProvider.INSTANCE.getGson().fromJson(dismissesList, new TypeToken<List<String>>() {
        }.getType());
        if (!list.contains(stockQuote.symbol)) {
            list.add(stockQuote.symbol);
        }
        AppPreferences.setDismissedFollowerSymbols(GsonProvider.INSTANCE.getGson().toJson(list));
    }

    private void refreshFollowers() {
        // Once the user has dismissed the hint for this symbol, neither the count text nor the
        // follower request is touched again.
        if (isFollowerHintDismissed()) {
            return;
        }
        ((TextView) findViewById(R.id.follower_count)).setText(
                String.format(Locale.CHINA, "%d 个活跃关注者", followInfo.followCount));

        ApiManager.ensureInitialized();
        // Asks for the first 10 active followers, starting at offset 0.
        ApiManager.getClient().getStockActiveFollowers(
                stockQuote.symbol, 0, 10, "all",
                new ClientCallback<ArrayList<User>>(this) {
                    @Override
                    public void onResponse(ArrayList<User> users) {
                        showActiveFollowers(users);
                    }

                    // Errors are ignored, so the strip keeps its current visibility.
                    @Override
                    public void onErrorResponse(SNBFClientException exception) {

                    }
                });
    }

    private void showActiveFollowers(ArrayList<User> users) {
        // The response can arrive after the fragment has detached, when getContext is null and the
        // views below can't be built.
        if (getContext() == null) {
            return;
        }
        // The strip appears only when at least 10 users come back, which with a request size of 10
        // means a full page; otherwise it is hidden.
        if (users.size() >= 10) {
            final View activeFollowerView = findViewById(R.id.active_follower);
            activeFollowerView.setVisibility(View.VISIBLE);
            activeFollowerView.findViewById(R.id.close_active_follower).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(getContext())
                            .content("是否不再显示活跃讨论者？")
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    activeFollowerView.setVisibility(View.GONE);
                                    // Persisting the dismissal makes refreshFollowers return early
                                    // for this symbol from then on.
                                    saveFollowerHintDismissed();
                                }
                            }).cancelable(false).show();
                    // Tracked when the close button opens the dialog, whatever the user then
                    // chooses.
                    TrackEvent event = createTrackEvent(1600, 121);
                    event.addProperty("symbol", stockQuote.symbol);
                    EventTracker.track(event);
                }
            });
            ViewGroup container = (ViewGroup) findViewById(R.id.profile_container);
            // Cleared first so that a rebuild, such as after a login broadcast, doesn't stack a
            // second row of avatars.
            container.removeAllViews();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StockFollowersActivity.class);
                    intent.putExtra("extra_symbol", stockQuote.symbol);
                    intent.putExtra("extra_name", stockQuote.name);
                    startActivity(intent);

                    TrackEvent event = createTrackEvent(1600, 120);
                    event.addProperty("symbol", stockQuote.symbol);
                    EventTracker.track(event);
                }
            });
            // Each avatar takes a 36dp slot across the screen width minus 56dp. For example, at
            // 360dp wide and one pixel per dp: 304 / 36 = 8.44, so 8 avatars. The margin is
            // floor(304 / 8 - 24) = 14, giving each 24px avatar a 14px right margin.
            float imageWidth = DisplayUtils.dp2px(36f);
            float containerWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(56f);
            int displayCount = (int) Math.floor(containerWidth / imageWidth);
            // Never shows more avatars than users returned.
            if (displayCount > users.size()) {
                displayCount = users.size();
            }
            int imageSize = (int) DisplayUtils.dp2px(24f);
            int margin = (int) Math.floor(containerWidth / displayCount - imageSize);
            for (int i = 0; i < displayCount; i++) {
                User user = users.get(i);
                NetImageView imageView = createAvatarView(margin, imageSize, imageSize);
                container.addView(imageView);
                imageView.loadUrl(user.getProfileImageWidth_100());
            }
            // A final avatar with no margin shows the theme's "more" icon after the user avatars.
            NetImageView imageView = createAvatarView(0, imageSize, imageSize);
            imageView.loadResource(ResourceUtils.resolveThemeResourceId(R.attr.attr_icon_user_more,
                    getContext().getTheme()),
                    imageView.getWidth(), imageView.getHeight());
            container.addView(imageView);
        } else {
            findViewById(R.id.active_follower).setVisibility(View.GONE);
        }
    }

    @NonNull
    private NetImageView createAvatarView(int margin, int imageSize, int imageSize1) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize1);
        layoutParams.setMargins(0, (int) DisplayUtils.dp2px(4f), margin, 0);
        NetImageView imageView = new NetImageView(getContext(), null, R.attr.attr_common_avatar_style);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Returns the id of the adapter's last item, or -1 when its data is null or empty.
     */
    private long getLastStatusId() {
        List<Status> data = adapter.getData();
        if (data != null && data.size() > 0) {
            return data.get(data.size() - 1).getStatusId();
        }
        return -1;
    }

    private void bindTypeButtons(View typeView) {
        hotButton = (Button) typeView.findViewById(R.id.status_type_hot);
        newButton = (Button) typeView.findViewById(R.id.status_type_new);
        hotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-selected type does nothing, so it neither re-tracks nor
                // re-fetches.
                if (v.isSelected())
                    return;
                switchStatusType("热帖");
            }
        });
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected())
                    return;
                switchStatusType("新帖");
            }
        });
        typeView.findViewById(R.id.search_stock_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getContext(), StockStatusSearchActivity.class);
                // The search screen receives the current type and the quote's own symbol.
                searchIntent.putExtra("extra_status_type", statusType);
                searchIntent.putExtra("extra_symbol", stockQuote.symbol);
                startActivity(searchIntent);
            }
        });
    }

    private void switchStatusType(String type) {
        statusType = type;
        // Persisted so the next instance's statusType initializer restores this choice.
        AppPreferences.setStockStatusType(type);
        hotButton.setSelected("热帖".equals(type));
        newButton.setSelected("新帖".equals(type));

        refreshListForType(type);

        // Each switch is tracked with the chosen type as tab_name.
        TrackEvent event = new TrackEvent(1600, 37);
        event.addProperty("tab_name", type);
        EventTracker.track(event);
    }

    /**
     * Switching shows the cached list for the type and fetches page 1 only when that list is
     * empty, so returning to a tab keeps its loaded pages.
     */
    private void refreshListForType(String type) {
        if ("新帖".equals(type)) {
            adapter.setNewData(newStatuses);
            adapter.setFromTag("sktl_new");
            if (newStatuses.size() == 0) {
                refreshStatuses();
            }
        } else if ("热帖".equals(type)) {
            adapter.setNewData(hotStatuses);
            adapter.setFromTag("sktl_hot");
            if (hotStatuses.size() == 0) {
                refreshStatuses();
            }
        }
        // The context tag carries the type, for example "StockDetailFragment新帖".
        adapter.setFromContextTag("StockDetailFragment" + type);
    }
}

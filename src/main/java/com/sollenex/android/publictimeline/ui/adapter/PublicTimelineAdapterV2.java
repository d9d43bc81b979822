/*
 * Backs a RecyclerView of public timeline rows, where each row's category and JSON data pick one
 * of several registered item providers that render it. The font size level is read from
 * preferences and handed to every provider that takes one when it is built, so a change to that
 * preference rebuilds the providers and rebinds the list. Follow, dismiss and feedback actions
 * rewrite the JSON data held by the matching rows and then refresh or remove them. Read ids for
 * statuses and ads are kept in memory, newest first, and written to preferences only when
 * saveReadedIds is called.
 */
package com.sollenex.android.publictimeline.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.holder.CategoryType;
import com.sollenex.android.publictimeline.ui.holder.CategoryTypeMapper;
import com.sollenex.android.publictimeline.ui.holder.HotSpotProvider;
import com.sollenex.android.publictimeline.ui.holder.HotTagProvider;
import com.sollenex.android.publictimeline.ui.holder.MarketLiveProvider;
import com.sollenex.android.publictimeline.ui.holder.PublicTimelineAdHolder;
import com.sollenex.android.publictimeline.ui.holder.PublicTimelineInterviewHolder;
import com.sollenex.android.publictimeline.ui.holder.PublicTimelineRepasteHolder;
import com.sollenex.android.publictimeline.ui.holder.PublicTimelineStatusProvider;
import com.sollenex.android.publictimeline.ui.holder.RecommendArticleProvider;
import com.sollenex.android.publictimeline.ui.holder.RefreshFooterProvider;
import com.sollenex.android.publictimeline.ui.holder.TodayHotItemProvider;
import com.sollenex.android.publictimeline.ui.holder.TodayHotsProvider;
import com.sollenex.android.publictimeline.ui.holder.TopicRecommendProvider;
import com.sollenex.android.publictimeline.ui.holder.UserStockRecommendProvider;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * The int returned by getViewType selects which registered provider binds a row, so each value
 * produced by resolveViewType must belong to one of the providers added in registerItemProvider.
 */
public class PublicTimelineAdapterV2 extends MultipleItemRvAdapter {

    private PublicTimelineItemFragmentV2 fragment;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at 1 and is replaced in the constructor by the stored preference, which also falls
     * back to 1.
     */
    private int fontSizeLevel = 1;
    private KeyValueStorage.OnChangeListener fontSizeListener = null;

    /**
     * Handed to the status, repaste, today hot and topic recommend providers when they are built.
     */
    public WeakHandler listener;

    /**
     * Parses the row data only for TODAY_TOPIC rows. For example, {"mode":1} gives 11, while
     * {"mode":0}, no mode key or a null parse result falls through to the plain mapping, which
     * gives 0.
     */
    protected int resolveViewType(PublicTimeline t) {
        if (CategoryTypeMapper.toCategoryType(t.getCategory()) == CategoryType.TODAY_TOPIC) {
            JsonObject data = GsonProvider.INSTANCE.getGson().fromJson(t.getData(), JsonObject.class);
            if (data != null && data.has("mode") && data.get("mode").getAsInt() != 0) {
                return 11;
            }
        }
        return categoryToViewType(CategoryTypeMapper.toCategoryType(t.getCategory()));
    }

    @Override
    protected int getViewType(Object o) {
        // Every row in the data list must be a PublicTimeline, or this cast throws.
        PublicTimeline t = (PublicTimeline)o;
        return resolveViewType(t);
    }

    /**
     * 构造方法，传入 fragment、分类和监听对象
     */
    public PublicTimelineAdapterV2(PublicTimelineItemFragmentV2 fragment, PublicTimelineCategory category, WeakHandler listener) {
        // Starts with an empty list, so every row comes in later through the base adapter's data
        // methods.
        super(new ArrayList<>());
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.category = category;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

        // Read before finishInitialize, because the providers copy the level when they are
        // constructed.
        fontSizeLevel = SnowballPreferences.getInt(context, ResourceUtils.getString(R.string.key_font_size_level), 1);
        // Changes that arrive while the fragment is not added are dropped. The listener stays
        // registered until release is called.
        fontSizeListener = (storage, key) -> {
            if (fragment.isAdded()) {
                onFontSizeChanged(storage, key);
            }
        };
        SnowballPreferences.edit().addListener(fontSizeListener);
        // Builds the provider set by calling registerItemProvider. It must run after fragment,
        // category, listener and fontSizeLevel are assigned, because the providers capture those
        // values.
        finishInitialize();
    }
    /**
     * CategoryType 到 ViewType 的映射
     */
    private int categoryToViewType(CategoryType type) {
        // RE_PASTE and RE_COMMENT share 9, and any type not listed falls to 0, the same as
        // TODAY_TOPIC. No branch here yields 10 or 11; 11 comes only from resolveViewType.
        switch (type) {
            case TODAY_TOPIC:
                return 0;
            case INTERVIEW:
                return 1;
            case AD:
                return 2;
            case STOCK_MARKET_LIVE:
                return 7;
            case RECOMMEND:
                return 3;
            case RECOMMEND_ARTICLE:
                return 8;
            case REFRESH:
                return 4;
            case HOT_SPOT:
                return 5;
            case HOT_TAG:
                return 6;
            case RE_PASTE:
            case RE_COMMENT:
                return 9;
            case TODAY_HOTS:
                return 12;
            case TOPIC_RECOMMEND:
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Reacts only to the font size key. A missing value reads as 1; the providers are registered
     * anew with it and all rows are rebound.
     */
    private void onFontSizeChanged(KeyValueStorage storage, String key) {
        // Rebuilding the providers is needed because each one holds the level it was given at
        // construction, so only a fresh set sees the new value.
        if (key.equals(fragment.getString(R.string.key_font_size_level))) {
            fontSizeLevel = storage.getInt(key, 1);
            finishInitialize();
            notifyDataSetChanged();
        }
    }

    /**
     * Stops following the font size preference; the fragment calls it when it is destroyed.
     */
    public void release() {
        // Uses the same listener instance that the constructor added, so that exact registration
        // is removed.
        SnowballPreferences.edit().removeListener(fontSizeListener);
    }

    @Override
    public void registerItemProvider() {
        // Thirteen providers are registered. Those built with fontSizeLevel use the value current
        // at this call, and the recommend article provider gets onDismissAd as its dismiss
        // callback.
        mProviderDelegate.registerProvider(new TodayHotItemProvider(fragment, this, category, fontSizeLevel, listener));
        mProviderDelegate.registerProvider(new PublicTimelineInterviewHolder(fragment, fontSizeLevel));
        mProviderDelegate.registerProvider(new PublicTimelineAdHolder(fragment, this, fontSizeLevel));
        mProviderDelegate.registerProvider(new UserStockRecommendProvider(fragment));
        mProviderDelegate.registerProvider(new RefreshFooterProvider(fragment));
        mProviderDelegate.registerProvider(new HotSpotProvider(fragment));
        mProviderDelegate.registerProvider(new HotTagProvider(fragment));
        mProviderDelegate.registerProvider(new MarketLiveProvider(fragment, fontSizeLevel));
        mProviderDelegate.registerProvider(new RecommendArticleProvider(fragment, this::onDismissAd));
        mProviderDelegate.registerProvider(new PublicTimelineRepasteHolder(fragment, this, fontSizeLevel, listener));
        mProviderDelegate.registerProvider(new TodayHotsProvider(fragment, fontSizeLevel, this));
        mProviderDelegate.registerProvider(new PublicTimelineStatusProvider(fragment, this, category, fontSizeLevel, listener));
        mProviderDelegate.registerProvider(new TopicRecommendProvider(fragment, this, category, fontSizeLevel, listener));
    }

    /**
     * Dismissing a recommended article passes its timeline id and URL on as ad feedback.
     */
    private void onDismissAd(long timelineId, String adForthUrl){
        reportFeedback(timelineId, adForthUrl);
    }

    /**
     * Removes only the first row whose category is 99 and whose id matches, and does so before the
     * request. The row is gone even if the report fails. The response and any error are ignored.
     */
    private void reportFeedback(long id, String feedback) {
        // Scans from the top and stops at the first match, so a duplicate with the same id further
        // down stays in the list.
        for (int i = 0; i < getData().size(); i++) {
            PublicTimeline t = (PublicTimeline)getItem(i);
            if (t.getCategory() == 99 && t.getTimelineId() == id) {
                remove(i);
                break;
            }
        }
        // The callback is tied to the fragment. Both handlers are empty, so nothing in the list
        // changes whatever the server returns.
        ApiManager.getHttpClient().reportAdFeedback(id, feedback, new ClientCallback<JsonObject>(fragment){
            @Override
            public void onResponse(JsonObject jsonObject) {
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }


    /**
     * Passed to the today hot, status and topic recommend providers.
     */
    public PublicTimelineCategory category;

    /**
     * Both lists stay null until loadReadedIds runs. Ids are kept newest first, because markReaded
     * inserts at index 0.
     */
    private ArrayList<Long> readedStatusIds;
    private ArrayList<Long> readedAdIds;

    /**
     * Loads each list only while it is still null, so later changes in memory are never
     * overwritten by the stored copy. A missing key reads as "[]", which gives an empty list.
     */
    private void loadReadedIds() {
        if (readedStatusIds == null) {
            String key = "readed_status_ids";
            String json = AppPreferences.getString(key, "[]");
            readedStatusIds = GsonProvider.INSTANCE.getGson().fromJson(json, new TypeToken<ArrayList<Long>>() { }.getType());
        }
        if (readedAdIds == null) {
            String key = "readed_ad_ids";
            String json = AppPreferences.getString(key, "[]");
            readedAdIds = GsonProvider.INSTANCE.getGson().fromJson(json, new TypeToken<ArrayList<Long>>() { }.getType());
        }
    }

    /**
     * Loads lazily on first use. Each lookup is a linear scan of up to the number of stored ids.
     */
    public boolean isReaded(long id, boolean ad) {
        loadReadedIds();
        if (ad) {
            return readedAdIds.contains(id);
        } else {
            return readedStatusIds.contains(id);
        }
    }
    /**
     * A duplicate id is ignored, so an id that was already read keeps its old place instead of
     * moving to the front. The change lives only in memory until saveReadedIds.
     */
    public void markReaded(long id, boolean ad) {
        loadReadedIds();
        if (ad) {
            if (!readedAdIds.contains(id)) {
                readedAdIds.add(0, id);
            }
        } else if (!readedStatusIds.contains(id)) {
            readedStatusIds.add(0, id);
        }
    }

    /**
     * Does nothing without a context, or when the status list was never loaded. Only the first
     * 1000 entries of each list are stored, which are the most recently marked. For example, 1200
     * ids keep indices 0 to 999, and the 200 oldest are dropped. The ad list is written inside the
     * same branch, since loadReadedIds fills both lists together.
     */
    public void saveReadedIds() {
        if (context == null) {
            return;
        }
        if (readedStatusIds != null) {
            String key = "readed_status_ids";
            int size = readedStatusIds.size() > 1000 ? 1000 : readedStatusIds.size();
            String json = GsonProvider.INSTANCE.getGson().toJson(readedStatusIds.subList(0, size));
            AppPreferences.putString(key, json);
            size = readedAdIds.size() > 1000 ? 1000 : readedAdIds.size();
            json = GsonProvider.INSTANCE.getGson().toJson(readedAdIds.subList(0, size));
            key = "readed_ad_ids";
            AppPreferences.putString(key, json);
        }
    }

    /**
     * The rows are timeline items.
     */
    @Override
    public PublicTimeline getItem(int position) {
        return (PublicTimeline) super.getItem(position);
    }

    /**
     * The base adapter's list is raw, so this narrowing is unchecked. It holds only while every
     * row added is a PublicTimeline.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<PublicTimeline> getData() {
        return super.getData();
    }

    /**
     * Whether the row at this data position is the last row of the list.
     */
    public boolean isLastItemAll(int position) {
        // For five rows, only position 4 returns true. An empty list would need position -1.
        return position == getData().size() - 1;
    }

    public boolean isTodayTopic(CategoryType type) {
        return type == CategoryType.TODAY_TOPIC;
    }

    /**
     * Handles only category 9 rows whose data type is "USER". In each one, the first user with the
     * given id gets the new follow state, and the list is written back through
     * updateTimelineElements. Every category 9 row is refreshed, including those of another type.
     */
    public void updateFollowState(long userId, boolean isFollowed) {
        for (int i = 0; i < getData().size(); i++) {
            PublicTimeline t = (PublicTimeline)getItem(i);
            if (t.getCategory() == 9) {
                JsonObject data = GsonProvider.INSTANCE.getGson().fromJson(t.getData(), JsonObject.class);
                if ("USER".equals(data.get("type").getAsString())) {
                    JsonArray elements = data.get("elements").getAsJsonArray();
                    ArrayList<RecommendUser> users = GsonProvider.INSTANCE.getGson().fromJson(elements,
                            new TypeToken<List<RecommendUser>>() { }.getType());
                    for (RecommendUser user : users) {
                        if (user.getUserId() == userId) {
                            user.setFollowing(isFollowed);
                            break;
                        }
                    }
                    // An empty user list would make updateTimelineElements remove the row instead
                    // of rewriting it.
                    String json = GsonProvider.INSTANCE.getGson().toJson(users, new
                            TypeToken<List<RecommendUser>>() { }.getType());
                    updateTimelineElements(t.getTimelineId(), json);
                }
                refreshNotifyItemChanged(i);
            }
        }
    }

    /**
     * Acts only on the first row with this id. An empty array removes that row. Otherwise the
     * array replaces "elements" only when the data already has that key, so data without it is
     * left unchanged. The loop ends after the first match either way, so removing inside it does
     * not disturb the iteration.
     */
    public void updateTimelineElements(long timelineId, String elements) {
        for (Object item : getData()) {
            PublicTimeline t = (PublicTimeline) item;
            if(t.getTimelineId() != timelineId) continue;

            JsonObject dataJson = GsonProvider.INSTANCE.getGson().fromJson(t.getData(), JsonObject.class);
            JsonArray array = GsonProvider.INSTANCE.getGson().fromJson(elements, JsonArray.class);
            if(array.size() == 0){
                removeTimeline(t);
                break;
            }else{
                if (dataJson.has("elements")) {
                    dataJson.remove("elements");
                    dataJson.add("elements", array);
                    t.setData(GsonProvider.INSTANCE.getGson().toJson(dataJson));
                }
            }
            break;
        }
    }

    /**
     * The client is initialised before it is fetched, and the call returns silently when there is
     * still none. The server's answer is ignored and errors are only logged, so the rows are not
     * updated here.
     */
    public void followUser(long id) {
        ApiManager.ensureInitialized();
        AdApi callApi = ApiManager.getHttpClient();
        if (callApi == null) {
            return;
        }
        callApi.followUser(id, new ClientCallback<Boolean>(fragment) {
            @Override
            public void onError(SNBFClientException e) {
                Logger.INSTANCE.logError(e);
            }

            @Override
            public void onResponse(Boolean response) {
            }
        });
    }


    public void onStockFollowChanged(String symbol, boolean isFollowed) {
        updateFollowStatus(symbol, isFollowed);
    }

    /**
     * An empty symbol changes nothing. Two kinds of rows are checked: category 9 rows of type
     * "STOCK", where the first stock with the exact symbol is updated, and TODAY_TOPIC rows in
     * mode 1.
     */
    public void updateFollowStatus(String symbol, boolean isFollowed) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        for (int i = 0; i < getData().size(); i++) {
            PublicTimeline t = (PublicTimeline)getItem(i);
            if (t.getCategory() == 9) {
                JsonObject data = GsonProvider.INSTANCE.getGson().fromJson(t.getData(), JsonObject.class);

                if ("STOCK".equals(data.get("type").getAsString())) {
                    JsonArray elements = data.get("elements").getAsJsonArray();
                    ArrayList<RecommendStock> recommendStocks = GsonProvider.INSTANCE.getGson().fromJson(elements,
                            new TypeToken<List<RecommendStock>>() { }.getType());

                    // 去掉末尾没有 symbol 的加号元素
                    if (!recommendStocks.isEmpty()
                            && TextUtils.isEmpty(recommendStocks.get(recommendStocks.size() - 1).getSymbol())) {
                        recommendStocks.remove(recommendStocks.size() - 1);
                    }

                    for (RecommendStock stock : recommendStocks) {
                        if (symbol.equals(stock.getSymbol())) {
                            stock.setHasExist(isFollowed);
                            break;
                        }
                    }
                    // Written back after the trailing entry is dropped, so that entry is not part
                    // of the stored elements from then on.
                    String json = GsonProvider.INSTANCE.getGson().toJson(recommendStocks, new
                            TypeToken<List<RecommendStock>>() { }.getType());
                    updateTimelineElements(t.getTimelineId(), json);

                    refreshNotifyItemChanged(i);
                }
            }
            // This applies to any row, including a category 9 row handled just above, since it
            // reads the category again.
            if (isTodayTopic(CategoryTypeMapper.toCategoryType(t.getCategory()))) {
                JsonObject data = GsonProvider.INSTANCE.getGson().fromJson(t.getData(), JsonObject.class);
                if (data != null && data.has("mode") && data.get("mode").getAsInt() == 1) {
                    JsonObject user = data.getAsJsonObject("user");
                    // Matches when the profile text contains the symbol anywhere, not only as a
                    // whole word. Every mode 1 row is refreshed, whether or not its user was
                    // changed.
                    if (user != null && user.has("profile") && user.get("profile").getAsString().contains(symbol)) {
                        user.addProperty("following", isFollowed);
                        user.addProperty("show_followed_button", true);
                        t.setData(GsonProvider.INSTANCE.getGson().toJson(data));
                    }
                    refreshNotifyItemChanged(i);
                }
            }
        }
    }


    /**
     * 移除某个 item
     *
     * @param t
     */
    public void removeTimeline(PublicTimeline t) {
        // Compares timeline ids rather than object identity, so an equal copy of a row also
        // removes the listed row. Only the first match is removed.
        for (int i = 0; i < getData().size(); i++) {
            if (t.getTimelineId() == getData().get(i).getTimelineId()) {
                remove(i);
                break;
            }
        }
    }

    /**
     * Looks at the row above, not at the row itself. There is no divider on the first row, or when
     * the row above has data that is not JSON. There is also none when the row above is a
     * TODAY_TOPIC in mode 1, TODAY_HOTS or TOPIC_RECOMMEND. Here only mode 1 counts, while
     * resolveViewType treats any non-zero mode as special.
     */
    public boolean shouldShowDivider(int position) {
        if (position == 0) {
            return false;
        } else {
            PublicTimeline t = (PublicTimeline)getItem(position - 1);
            if (JsonUtils.isJson(t.getData())) {
                JsonObject data = GsonProvider.INSTANCE.getGson().fromJson(t.getData(), JsonObject.class);
                boolean mode3 = CategoryTypeMapper.toCategoryType(t.getCategory()) == CategoryType.TODAY_TOPIC && data.has("mode") && data.get("mode").getAsInt() == 1;
                boolean todayHots = CategoryTypeMapper.toCategoryType(t.getCategory()) == CategoryType.TODAY_HOTS;
                boolean topicRecommend = CategoryTypeMapper.toCategoryType(t.getCategory()) == CategoryType.TOPIC_RECOMMEND;
                return !mode3 && !todayHots && !topicRecommend;
            } else {
                return false;
            }
        }
    }

    /**
     * Needs an empty view already set on the adapter, containing the views image and empty_desc.
     * Only the picture and the text change; showing the view is left to the base adapter.
     */
    public void showNetworkError(SNBFClientException e) {
        View emptyView = getEmptyView();
        ImageView imageView = emptyView.findViewById(R.id.image);
        TextView textView = emptyView.findViewById(R.id.empty_desc);

        imageView.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_empty_internet, fragment.getActivity()));
        textView.setText(getErrorMessage(e));
    }

    /**
     * Checks run in this order and the first match wins. Any other error uses the generic request
     * failed string from the fragment's resources.
     */
    private String getErrorMessage(Throwable e) {
        if (e instanceof SNBFTimeoutException) {
            return "请求服务端超时，请重试!";
        } else if (e instanceof SocketException) {
            return "请求没有响应，请检查网络连接是否正常";
        } else if (e instanceof SNBFNetworkException) {
            return "网络不可用，请检查网络连接是否正常";
        } else {
            return fragment.getString(R.string.request_data_failed);
        }
    }
}

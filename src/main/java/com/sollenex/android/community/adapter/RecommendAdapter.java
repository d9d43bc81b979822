/*
 * Renders a horizontal row of recommendation cards, one per JSON object in elements. The type
 * fixed at construction picks the user, stock or article layout. The fragment and the adapter
 * share those JsonObjects: follow and add results, and the setUserFollowing and setStockExist
 * calls, write flags straight into them. After a successful request, the whole array is serialized
 * back to the fragment under timelineId, so setTimelineId must have been called first for that
 * write to land on the right timeline. Every card tap routes a URL and sends a tracking event
 * carrying rid, the position and recommendId when set.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.core.PublicTimelineBaseFragment;

/**
 * The cards of a horizontal recommendation row of the public timeline, from the row's JSON
 * elements: users to follow (TYPE_USER), stocks to add (TYPE_STOCK) or articles to read
 * (TYPE_ARTICLE). A card's tap opens the user, stock or article; its button follows the user or
 * adds the stock, and the row's elements keep it.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {

    /**
     * Values for type; any value other than user or stock falls to the article branch when
     * binding.
     */
    public static final int TYPE_USER = 1001;
    public static final int TYPE_STOCK = 1002;
    public static final int TYPE_ARTICLE = 1003;

    private final PublicTimelineBaseFragment fragment;
    private final int type;
    private final String rid;
    /**
     * Each element must be a JSON object, since binding and the setters call getAsJsonObject on
     * it.
     */
    private JsonArray elements;
    private long timelineId;
    /**
     * Only read by stock cards.
     */
    private boolean targetVisible = true;
    private String recommendId;

    public RecommendAdapter(PublicTimelineBaseFragment fragment, int type, JsonArray elements, String rid) {
        this.fragment = fragment;
        this.type = type;
        this.rid = rid;
        // A null array becomes an empty one, so getItemCount and the setters never meet null.
        this.elements = elements != null ? elements : new JsonArray();
    }

    public void updateData(JsonArray elements) {
        this.elements = elements != null ? elements : new JsonArray();
        notifyDataSetChanged();
    }

    public void setElements(JsonArray elements) {
        // The same as updateData, including the full redraw.
        updateData(elements);
    }

    /** Marks the stock card of this symbol added (or not). */
    public void setStockExist(String symbol, boolean exist) {
        for (int i = 0; i < elements.size(); i++) {
            JsonObject element = elements.get(i).getAsJsonObject();
            // A card matches when the symbol equals its symbol field, or its code field when there
            // is no symbol. Several matching cards are all updated.
            if (symbol != null && symbol.equals(text(element, "symbol", "code"))) {
                element.addProperty("hasExist", exist);
                if (element.has("has_exist")) {
                    // has_exist is only overwritten when present. Binding treats either flag as
                    // added, so leaving an old true there would keep a card added after exist
                    // becomes false.
                    element.addProperty("has_exist", exist);
                }
                notifyItemChanged(i);
            }
        }
    }

    /** Marks the user card of this user followed (or not). */
    public void setUserFollowing(long userId, boolean following) {
        for (int i = 0; i < elements.size(); i++) {
            JsonObject element = elements.get(i).getAsJsonObject();
            // Cards without an id are skipped.
            if (element.has("id") && element.get("id").getAsLong() == userId) {
                element.addProperty("following", following);
                notifyItemChanged(i);
            }
        }
    }

    public void setTimelineId(long timelineId) {
        this.timelineId = timelineId;
    }

    /** Whether stock cards show their add button. */
    public void setTargetVisible(Boolean visible) {
        // A null Boolean counts as hidden.
        targetVisible = visible != null && visible;
        notifyDataSetChanged();
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DisplayUtils.dipToPx(context, 8);
        card.setPadding(pad, pad, pad, pad);
        // Article cards are 144dp wide, user and stock cards 154dp; the card is built in code, so
        // the view type is not used.
        int width = DisplayUtils.dipToPx(context, type == TYPE_ARTICLE ? 144 : 154);
        card.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JsonObject element = elements.get(position).getAsJsonObject();
        if (type == TYPE_USER) {
            holder.title.setText(text(element, "screen_name", "screenName"));
            holder.subtitle.setText(text(element, "description", "recommend_reason"));
            // A missing or JSON-null following flag counts as not followed.
            boolean following = bool(element, "following");
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText(following ? "已关注" : "+ 关注");
            // Once following, the button is disabled, so followUser is not sent again from this
            // card.
            holder.button.setEnabled(!following);
            holder.button.setOnClickListener(v -> followUser(element, position));
            // The user's path is "/" followed by the id, or by user_id when there is no id field;
            // with neither, it is "/" alone, which still routes.
            holder.itemView.setOnClickListener(v -> open("/" + text(element, "id", "user_id"), position));
        } else if (type == TYPE_STOCK) {
            holder.title.setText(text(element, "name", "name"));
            holder.subtitle.setText(text(element, "symbol", "code"));
            // Either spelling of the flag marks the stock as added.
            boolean added = bool(element, "hasExist") || bool(element, "has_exist");
            holder.button.setVisibility(targetVisible ? View.VISIBLE : View.GONE);
            holder.button.setText(added ? "已添加" : "+ 自选");
            holder.button.setEnabled(!added);
            holder.button.setOnClickListener(v -> addStock(element, position));
            // With neither symbol nor code, the route is "/S/".
            holder.itemView.setOnClickListener(v -> open("/S/" + text(element, "symbol", "code"), position));
        } else {
            holder.title.setText(text(element, "title", "description"));
            holder.subtitle.setText(text(element, "screen_name", "user_name"));
            holder.button.setVisibility(View.GONE);
            // An article with neither target nor url has an empty link, which open skips apart
            // from tracking.
            String target = text(element, "target", "url");
            holder.itemView.setOnClickListener(v -> open(target, position));
        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    private void open(String url, int position) {
        // Routing needs the fragment's context, so a detached fragment opens nothing but still
        // tracks the tap.
        if (fragment.getContext() != null && !TextUtils.isEmpty(url)) {
            UrlRouter.route(url, fragment.getContext());
        }
        // Article cards and other cards report under different event numbers.
        TrackEvent event = new TrackEvent(1100, type == TYPE_ARTICLE ? 80 : 13);
        event.addProperty("rid", rid != null ? rid : "");
        event.addProperty("pos", String.valueOf(position));
        if (recommendId != null) {
            event.addProperty("recommend_id", recommendId);
        }
        EventTracker.track(event);
    }

    private void followUser(JsonObject element, int position) {
        // An element without an id sends id 0.
        long id = element.has("id") ? element.get("id").getAsLong() : 0;
        ApiManager.getHttpClient().followUser(id, new HttpCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                // On success the flag is written into the shared element, and the card is redrawn
                // at the position captured when it was bound.
                element.addProperty("following", true);
                elementsChanged(position);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void addStock(JsonObject element, int position) {
        ApiManager.getHttpClient().addStock(text(element, "symbol", "code"), 0, new HttpCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                // Only hasExist is set; binding reads it together with has_exist.
                element.addProperty("hasExist", true);
                elementsChanged(position);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void elementsChanged(int position) {
        notifyItemChanged(position);
        // The whole array is sent back as a JSON string, so the fragment's stored copy includes
        // every card's current flags.
        fragment.updateTimelineElements(timelineId, elements.toString());
    }

    private static String text(JsonObject element, String key, String alternate) {
        // The alternate is read only when key is absent. Example: {"screen_name": null,
        // "screenName": "a"} gives "", not "a", because screen_name exists.
        JsonElement value = element.has(key) ? element.get(key) : element.get(alternate);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean bool(JsonObject element, String key) {
        // True only for a present, non-null value that Gson reads as true.
        return element.has(key) && !element.get(key).isJsonNull() && element.get(key).getAsBoolean();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView button;

        /**
         * The three views are created here and added to the card in order: title, subtitle,
         * button.
         */
        ViewHolder(LinearLayout card) {
            super(card);
            title = new TextView(card.getContext());
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            subtitle = new TextView(card.getContext());
            subtitle.setMaxLines(2);
            subtitle.setEllipsize(TextUtils.TruncateAt.END);
            button = new TextView(card.getContext());
            button.setGravity(Gravity.CENTER);
            card.addView(title);
            card.addView(subtitle);
            card.addView(button);
        }
    }
}

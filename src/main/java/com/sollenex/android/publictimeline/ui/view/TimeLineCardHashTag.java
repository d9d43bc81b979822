/*
 * Shows a row's topic tag from a card whose data is a JSON object with "name" and "target". bind
 * parses the data and hides the view when there is no name. A tap routes to the target and logs a
 * tracking event with the status id.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

/**
 * The topic tag of a timeline row from its "hashtag" card: "#name#"; a tap opens the topic (the
 * card's "target").
 */
public class TimeLineCardHashTag extends TextView {

    public TimeLineCardHashTag(Context context) {
        super(context);
    }

    public TimeLineCardHashTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Card card, long statusId) {
        JsonObject data = null;
        // A missing card, empty data, or data Gson can't read as an object all give null, which
        // hides the tag.
        try {
            data = card == null || TextUtils.isEmpty(card.data) ? null : GsonProvider.getGson().fromJson(card.data, JsonObject.class);
        } catch (RuntimeException e) {
            data = null;
        }
        String name = text(data, "name");
        if (TextUtils.isEmpty(name)) {
            setVisibility(GONE);
            return;
        }
        setText("#" + name + "#");
        String target = text(data, "target");
        // An empty target sets a null listener, which also drops one left from an earlier bind.
        setOnClickListener(TextUtils.isEmpty(target) ? null : v -> {
            UrlRouter.route(target, getContext());
            TrackEvent event = new TrackEvent(1100, 70);
            event.addProperty("status_id", String.valueOf(statusId));
            EventTracker.track(event);
        });
    }

    private static String text(JsonObject data, String key) {
        JsonElement value = data == null ? null : data.get(key);
        // An absent key or a JSON null reads as "".
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

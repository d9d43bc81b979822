/*
 * Shows the topic named in a status card's JSON data as "#name#" on one line in a fixed colour,
 * and makes the card open that topic. bind parses the data and keeps the name for the tap, and the
 * tap both starts TopicWordActivity and reports message 118 when a dispatcher is set.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.community.TopicWordActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.rensara.framework.base.json.GsonProvider;

/**
 * The topic that a status's "hashtag" card names, as "#name#"; a tap opens the topic's page and
 * tells the page (message 118: "topic", "status_id").
 */
public class StatusCardTopic extends StatusCardView {

    private static final int TOPIC_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private final TextView textView;

    public StatusCardTopic(Context context) {
        this(context, null);
    }

    public StatusCardTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = addText(14, TOPIC_COLOR, 1);
    }

    public void bind(Status status) {
        String name = "";
        try {
            // Any RuntimeException here, such as a null card, unparsable JSON or a "name" that
            // getAsString can't read, leaves name as ""; a null data string parses to null and
            // also gives "".
            JsonObject data = GsonProvider.getGson().fromJson(status.getCard().data, JsonObject.class);
            JsonElement value = data == null ? null : data.get("name");
            name = value == null || value.isJsonNull() ? "" : value.getAsString();
        } catch (RuntimeException e) {
            // a card without readable data shows no name
        }
        // An empty name shows nothing rather than "##"; "abc" shows "#abc#".
        textView.setText(TextUtils.isEmpty(name) ? "" : "#" + name + "#");
        // Copied into an effectively final local so the lambda can capture it, since name is
        // reassigned above.
        String tag = name;
        setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), TopicWordActivity.class)
                    .putExtra("extra_tag", tag));
            if (msgDispatcher != null) {
                Topic topic = new Topic();
                topic.setTag(tag);
                Message message = msgDispatcher.obtainMessage(118);
                Bundle data = new Bundle();
                data.putParcelable("topic", topic);
                data.putLong("status_id", status.getStatusId());
                message.setData(data);
                msgDispatcher.sendMessage(message);
            }
        });
    }
}

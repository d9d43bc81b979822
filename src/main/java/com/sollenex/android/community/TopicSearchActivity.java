/*
 * Lets the user choose a topic by typing. Each change of the trimmed text starts a request:
 * featured topics for empty text, a topic search otherwise. An answer reaches show() only if it is
 * still for the latest text. show() puts the typed text first as a new topic unless a result
 * already carries the same tag. Tags are compared and returned through tagOf, so "#x#" and "x"
 * count as one.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * Picks a topic for the editor: the featured topics before anything is typed, then the topics
 * found for the text, led by the typed text itself as a new topic. The pick goes back as
 * "result_keyword" in its tag form "#name#", with "extra_has_input_first_char" as it came.
 */
public class TopicSearchActivity extends AppBaseActivity {

    /**
     * Both request kinds ask for page 1 with this many topics; no later page is ever requested.
     */
    private static final int PAGE_SIZE = 20;

    private SNBSearchView searchView;
    private TextView emptyView;
    private ArrayAdapter<Topic> adapter;
    /**
     * Holds the latest text searched; a callback for any other text finds it unequal and drops its
     * answer.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_picker);
        setTitle(R.string.search_pick_topic_title);

        searchView = (SNBSearchView) findViewById(R.id.search_view);
        emptyView = (TextView) findViewById(R.id.tv_picker_empty);
        ListView listView = (ListView) findViewById(R.id.lv_picker);
        // Each row shows the tag as "#name#" and the status count, and reuses convertView when the
        // list offers one.
        adapter = new ArrayAdapter<Topic>(this, R.layout.item_search_picker) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_search_picker, parent, false);
                Topic topic = getItem(position);
                ((TextView) row.findViewById(R.id.tv_picker_title)).setText(tagOf(topic.getTag()));
                ((TextView) row.findViewById(R.id.tv_picker_desc)).setText(
                        getString(R.string.search_topic_statuses, topic.getStatusCount()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onTopicPicked(adapter.getItem(position)));

        searchView.setHintText(getString(R.string.search_pick_topic_hint));
        searchView.setShowClose(true);
        searchView.bindActivity(this);
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so "ab " searches as "ab" and a typed trailing space asks again for the
                // same text.
                search(s.toString().trim());
            }
        });
        searchView.requestInputFocus();
        search("");
    }

    /**
     * Featured topics for empty text, else the topics found for it; only the answer for the
     * latest text is shown.
     */
    private void search(final String text) {
        // Set before the request so a slower, earlier answer is dropped. After typing "ab" then
        // "abc", keyword is "abc", so the "ab" answer neither hides the spinner nor replaces the
        // list.
        keyword = text;
        ClientCallback<ArrayList<Topic>> callback = new ClientCallback<ArrayList<Topic>>(this) {
            @Override
            public void onResponse(ArrayList<Topic> topics) {
                if (text.equals(keyword)) {
                    searchView.hideLoading();
                    show(text, topics);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (text.equals(keyword)) {
                    searchView.hideLoading();
                    ToastUtils.showError(error);
                }
            }
        };
        searchView.showLoading();
        if (TextUtils.isEmpty(text)) {
            ApiManager.getHttpClient().getFeaturedTopics(1, PAGE_SIZE, callback);
        } else {
            ApiManager.getHttpClient().searchTopics(text, 1, PAGE_SIZE, callback);
        }
    }

    private void show(String text, ArrayList<Topic> topics) {
        adapter.clear();
        // Empty text never gets a typed-text row, so featured topics show as returned.
        boolean typedFound = TextUtils.isEmpty(text);
        if (topics != null) {
            for (Topic topic : topics) {
                // Both sides go through tagOf, so typed "stocks" matches a topic tagged "#stocks#"
                // (both become "#stocks#") and no extra row is added.
                typedFound |= tagOf(topic.getTag()).equals(tagOf(text));
            }
        }
        // Only a new tag is offered, as a Topic holding just the raw typed text; tagOf shapes it
        // when shown or picked.
        if (!typedFound) {
            Topic typed = new Topic();
            typed.setTag(text);
            adapter.add(typed);
        }
        if (topics != null) {
            adapter.addAll(topics);
        }
        // For non-empty text the list holds the typed row or a matching topic, so the empty view
        // can only appear for an empty featured list.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTopicPicked(Topic topic) {
        Intent data = new Intent();
        data.putExtra("result_keyword", tagOf(topic.getTag()));
        data.putExtra("extra_has_input_first_char", getIntent().getBooleanExtra("extra_has_input_first_char", false));
        setResult(RESULT_OK, data);
        finish();
    }

    /** A topic's tag as the editor writes it: "#name#". */
    private static String tagOf(String tag) {
        // Every '#' is removed, not just the ends, then spaces are trimmed: " #a#b " gives "#ab#",
        // and null gives "##".
        String name = tag == null ? "" : tag.replace("#", "").trim();
        return "#" + name + "#";
    }
}

/*
 * Loads up to twenty featured topics into a single-choice list and, on next, reports the checked
 * topic's id to the listener. topics and the adapter are filled together in the same order, so a
 * checked row position indexes straight into topics. A listener must be set before next is
 * pressed, or the tap does nothing.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user guide's first step: the featured topics, of which the user may pick one to follow;
 * "next" tells the listener the picked topic (or that none was picked).
 */
public class InterestedTopicFragment extends BaseFragment {

    public interface InterestedTopicListener {
        void onTopicSelected(String topicID, boolean isFollow);
    }

    private InterestedTopicListener interestedTopicListener;
    /**
     * Holds the loaded Topic objects whose tags the adapter shows, position for position.
     */
    private final List<Topic> topics = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    public void setInterestedTopicListener(InterestedTopicListener interestedTopicListener) {
        this.interestedTopicListener = interestedTopicListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested_topic, container, false);
        listView = (ListView) view.findViewById(R.id.lv_topic);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        view.findViewById(R.id.tv_next).setOnClickListener(v -> onNext());
        loadTopics();
        return view;
    }

    private void loadTopics() {
        // Asks for page 1 with 20 topics; an error only shows a toast and leaves the list as it
        // was.
        ApiManager.getHttpClient().getFeaturedTopics(1, 20, new ClientCallback<ArrayList<Topic>>(this) {
            @Override
            public void onResponse(ArrayList<Topic> response) {
                // Both lists are cleared before refilling, so a repeated load neither duplicates
                // rows nor shifts positions.
                topics.clear();
                topics.addAll(response);
                adapter.clear();
                for (Topic topic : response) {
                    adapter.add(topic.getTag());
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void onNext() {
        if (interestedTopicListener == null) {
            return;
        }
        // With no row checked this is -1, which fails the test below and reports (null, false).
        // Checking the third row gives 2 and sends topics.get(2)'s id as text with true.
        int checked = listView.getCheckedItemPosition();
        if (checked >= 0 && checked < topics.size()) {
            interestedTopicListener.onTopicSelected(String.valueOf(topics.get(checked).getId()), true);
        } else {
            interestedTopicListener.onTopicSelected(null, false);
        }
    }
}

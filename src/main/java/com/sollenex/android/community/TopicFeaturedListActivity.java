/*
 * Lists featured topics as a row of tags, with their articles in a list below. The data is loaded
 * through a TopicFeaturedPresenter, and results come back through the TopicFeaturedView methods
 * below. onCreate sets up the list, then creates the presenter and asks for the first data.
 * Scrolling to the list's end asks for the next page while load-more is enabled, and onDestroy
 * releases the presenter.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.contract.TopicFeaturedContract.TopicFeaturedView;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.presenter.TopicFeaturedPresenter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Featured topics: the featured topics' tags on top (a tap opens the topic's page), then the topic
 * articles (title and description; a tap opens the special), the next page loaded as the list is
 * scrolled to its end.
 */
public class TopicFeaturedListActivity extends AppBaseActivity implements TopicFeaturedView {

    private TopicFeaturedPresenter presenter;
    private ArrayAdapter<String> infoAdapter;
    /**
     * infos holds the article models in the same order as infoAdapter's strings, so a list
     * position indexes both.
     */
    private final List<TopicInfo> infos = new ArrayList<>();
    /**
     * Starts true; setLoadMoreEnabled switches it on or off.
     */
    private boolean loadMoreEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.topic_featured_title);
        setContentView(R.layout.activity_topic_featured_list);
        ListView list = (ListView) findViewById(R.id.topic_info_list);
        infoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(infoAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, SpecialDetailActivity.class)
                .putExtra("extra_special_id", infos.get(position).getTopicId())));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible: a first row of 15 with 5 visible out of 20
                // gives 20 >= 20. ListView calls onScroll as soon as the listener is set, before
                // presenter exists. At that point the adapter is empty and total is 0, so the
                // guard stops that call here.
                if (loadMoreEnabled && total > 0 && first + visible >= total) {
                    presenter.loadTopicPage(true);
                }
            }
        });
        presenter = new TopicFeaturedPresenter(this);
        presenter.loadInitialData();
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.topic_loading).setVisibility(View.GONE);
    }

    @Override
    public void setContentVisible(boolean visible) {
        findViewById(R.id.topic_content).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTopics(List<Topic> topics) {
        LinearLayout featured = (LinearLayout) findViewById(R.id.topic_featured);
        // Old tags are removed so that a repeated call replaces the row instead of adding to it.
        featured.removeAllViews();
        for (Topic topic : topics) {
            TextView tag = new TextView(this);
            tag.setText(getString(R.string.topic_tag, topic.getTag()));
            tag.setPadding(0, 0, 24, 0);
            tag.setOnClickListener(v -> startActivity(new Intent(this, TopicWordActivity.class).putExtra("extra_tag", topic.getTag())));
            featured.addView(tag);
        }
    }

    @Override
    public void showTopicInfos(boolean append, List<TopicInfo> topicInfos) {
        // A non-append result starts the list over. Both collections are cleared together to keep
        // positions aligned.
        if (!append) {
            infoAdapter.clear();
            infos.clear();
        }
        infos.addAll(topicInfos);
        for (TopicInfo info : topicInfos) {
            infoAdapter.add(info.getTopicTitle() + "\n" + info.getTopicDescription());
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter created in onCreate before the activity's own teardown runs.
        presenter.release();
        super.onDestroy();
    }
}

/*
 * Presenter-driven page that renders a special as one ListView. The list has a header view (topic
 * text, share button and three recommendation sections), the status rows from StatusListAdapter,
 * and a footer showing the load-more state. onCreate builds the list, wires taps, paging and
 * sharing, then creates SpecialDetailPresenter with the id and calls start; the presenter calls
 * back into the View methods to fill each part. Follow buttons in stock and user rows go to the
 * presenter with their row, and updateStock and updateUser relabel that row. onDestroy releases
 * the presenter.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.contract.SpecialDetailContract;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.SpecialDetailPresenter;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.temp.AppBaseActivity;

import java.util.List;

/**
 * A special's page (extra "extra_special_id"): its title and description, the stocks, users and
 * cubes it recommends, then its statuses (a tap opens the status), loaded a page at a time as the
 * list reaches its end.
 */
public class SpecialDetailActivity extends AppBaseActivity implements SpecialDetailContract.View,
        CubeCardAdapter.CardListener {

    /**
     * Created at the end of onCreate. The scroll and click listeners set up earlier reach it only
     * when they fire.
     */
    private SpecialDetailPresenter presenter;
    private ListView listView;
    private View header;
    private TextView footer;
    private StatusListAdapter adapter;
    private CubeCardAdapter cubeAdapter;
    /**
     * Set by showTopicInfo. The share click and updateHeader read it, so they depend on the
     * presenter having delivered the topic first.
     */
    private TopicInfo topicInfo;
    /**
     * Plain text for the share intent. It is set in the same call that makes the share button
     * visible.
     */
    private String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_detail_activity);
        listView = findViewById(R.id.special_list);
        // Inflated with the list as parent for layout params but not attached. addHeaderView and
        // addFooterView attach them.
        header = LayoutInflater.from(this).inflate(R.layout.special_detail_header, listView, false);
        footer = (TextView) LayoutInflater.from(this).inflate(R.layout.special_detail_footer, listView, false);
        // Header and footer are added before setAdapter, so positions given to listeners include
        // the header row.
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        adapter = new StatusListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // the header and footer rows hold no status
            if (parent.getItemAtPosition(position) instanceof Status) {
                // getItemAtPosition goes through the list's header-aware adapter, so the position
                // needs no offset. The whole Status is passed on, not just its id.
                startActivity(new Intent(this, StatusDetailActivity.class).putExtra("status", (Status) parent.getItemAtPosition(position)));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging runs when scrolling stops with the last row visible. getCount includes
                // the header and footer, so the footer must be on screen. Each such idle stop at
                // the end calls loadStatuses again.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    presenter.loadStatuses();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        header.findViewById(R.id.special_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares shareContent as plain text; the topic title serves as the chooser title.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareContent);
                startActivity(Intent.createChooser(intent, topicInfo.getTopicTitle()));
            }
        });
        // A missing id becomes 0 and is passed on as it is.
        presenter = new SpecialDetailPresenter(getIntent().getLongExtra("extra_special_id", 0), this);
        presenter.start();
    }

    @Override
    public void setLoadSuccess(boolean success) {
        // Success shows the list, and failure swaps it for the error view.
        listView.setVisibility(success ? View.VISIBLE : View.GONE);
        findViewById(R.id.special_error).setVisibility(success ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showTopicInfo(TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
        ((TextView) header.findViewById(R.id.special_title)).setText(topicInfo.getTopicTitle());
        ((TextView) header.findViewById(R.id.special_desc)).setText(topicInfo.getTopicDescription());
    }

    @Override
    public void updateHeader() {
        // The action bar title comes from the stored topicInfo.
        setTitle(topicInfo.getTopicTitle());
    }

    @Override
    public void setShareContent(String content) {
        shareContent = content;
        header.findViewById(R.id.special_share).setVisibility(View.VISIBLE);
    }

    @Override
    public void showStocks(List<RecommendStock> stocks) {
        LinearLayout section = header.findViewById(R.id.special_stocks);
        // One row is appended per stock. The row is captured so the presenter can relabel that
        // same row after a follow toggle.
        for (final RecommendStock stock : stocks) {
            final View row = addRow(section, stock.getName(), stock.getSymbol());
            // Labels the button with the current follow state before any click.
            updateStock(stock, row);
            row.findViewById(R.id.special_row_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.toggleStockFollow(stock, row);
                }
            });
        }
    }

    @Override
    public void showUsers(List<User> users) {
        LinearLayout section = header.findViewById(R.id.special_users);
        for (final User user : users) {
            // User rows show the screen name with the description below it, and use the same
            // capture pattern as the stock rows.
            final View row = addRow(section, user.getScreenName(), user.getDescription());
            updateUser(user, row);
            row.findViewById(R.id.special_row_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.toggleUserFollow(user, row);
                }
            });
        }
    }

    @Override
    public void showCubes(List<Cube> cubes) {
        // Each call makes a fresh adapter that replaces the previous one. This activity serves as
        // both context and card listener.
        cubeAdapter = new CubeCardAdapter(this, this);
        cubeAdapter.setItems(cubes);
        fillCubes();
    }

    private void fillCubes() {
        LinearLayout section = header.findViewById(R.id.special_cubes);
        // The section is rebuilt from scratch, so updateCube can redraw every card. getView
        // receives no convertView, so each card is created anew.
        section.removeAllViews();
        for (int i = 0; i < cubeAdapter.getCount(); i++) {
            section.addView(cubeAdapter.getView(i, null, section));
        }
    }

    /**
     * Inflates the shared row layout, fills in name and description, appends the row and returns
     * it so the caller can wire its action button.
     */
    private View addRow(LinearLayout section, String name, String desc) {
        View row = LayoutInflater.from(this).inflate(R.layout.special_section_row, section, false);
        ((TextView) row.findViewById(R.id.special_row_name)).setText(name);
        ((TextView) row.findViewById(R.id.special_row_desc)).setText(desc);
        section.addView(row);
        return row;
    }

    @Override
    public void showStatusSection() {
        header.findViewById(R.id.special_status_section).setVisibility(View.VISIBLE);
    }

    @Override
    public void showStatuses(List<Status> statuses) {
        // Appends the statuses, so the list grows with each page.
        adapter.addItems(statuses);
    }

    @Override
    public void setLoadingMore(boolean loading) {
        // Setting empty text when not loading clears the loading label. showLoadMoreEnd sets the
        // final label instead.
        footer.setText(loading ? getString(R.string.special_loading) : "");
    }

    @Override
    public void showLoadMoreEnd() {
        footer.setText(R.string.special_load_end);
    }

    @Override
    public void onFollowClick(Cube cube) {
        // Cube follow clicks go to the presenter with this activity as the listener.
        presenter.onCubeClick(cube, this);
    }

    @Override
    public void updateCube(Cube cube, CubeCardAdapter.CardListener listener) {
        // Ignores its arguments and redraws all cards from the adapter's items.
        fillCubes();
    }

    @Override
    public void updateStock(RecommendStock stock, View itemView) {
        ((TextView) itemView.findViewById(R.id.special_row_action)).setText(
                stock.isHasExist() ? R.string.special_followed : R.string.special_follow);
    }

    @Override
    public void updateUser(User user, View itemView) {
        ((TextView) itemView.findViewById(R.id.special_row_action)).setText(
                user.isFollowing() ? R.string.special_followed : R.string.special_follow);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the base class's teardown.
        presenter.release();
        super.onDestroy();
    }
}

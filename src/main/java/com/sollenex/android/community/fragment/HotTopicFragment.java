/*
 * Shows a tabbed pager of topic lists, with one TodayTopicFragment for each entry of the
 * today_topic_types string array. The child fragments live in the fragments array, which the pager
 * adapter and the page-change listener both index by tab position. onCreate builds the children
 * with their tab index as "view_which", and onViewCreated wires the pager and TabPageIndicator,
 * then opens the requested tab. Each child loads lazily: it sets up its list when its view is
 * created while it is the current page, or when refresh is called on page selection. It then pages
 * statuses through StatusListController and lifts the first status of a fresh page into a header.
 */
package com.sollenex.android.community.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest;
import com.rensara.framework.log.debug.Logger;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.PagedListLoader.ListDataCallback;
import com.sollenex.android.common.widget.Refreshable;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.commonui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.adapter.TodayTopicListAdapter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.message.MessageHelper;
import com.sollenex.android.status.ui.view.StatusListController;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.UeaTracker;
import com.sollenex.temp.BaseFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HotTopicFragment extends BaseFragment {


    /**
     * Indexed by tab position. createFragments fills it, instantiateItem overwrites entries with
     * the instances the pager really shows, and on restore the child fragment manager's list
     * replaces it.
     */
    private Fragment[] fragments = null;
    private String[] topicTypes = null;
    private SwitchSwipeEnableViewPager pager = null;
    private TabPageIndicator indicator = null;
    /**
     * Tab to open first. It is read from the "view_which" argument in onCreate and applied through
     * the indicator at the end of onViewCreated.
     */
    private int viewWhich = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // topicTypes must be loaded before createFragments runs, because its length sets both the
        // number of child fragments and the adapter's page count.
        topicTypes = getResources().getStringArray(R.array.today_topic_types);
        createFragments();
        // getArguments() must be non-null here, so this fragment has to be created with an
        // arguments bundle.
        viewWhich = getArguments().getInt("view_which", 0);


    }

    /**
     * One topic tab. Its "view_which" argument picks both the category value sent to the server
     * and the string reported to UeaTracker.
     */
    public static class TodayTopicFragment extends BaseFragment implements ListDataCallback<Status>,
            Refreshable {

        private StatusListController topicLoader = null;
        /**
         * 1-based number of the last requested page. loadFirstPage resets it, loadNextPage
         * advances it, and a failed load steps it back.
         */
        private int page = 1;
        private TodayTopicListAdapter adapter = null;

        /**
         * First status of the latest fresh page, shown in the header instead of the list. It stays
         * null until a first page arrives with at least one item.
         */
        private Status topStatus = null;

        private int viewWhich = 0;
        /**
         * Set once a load has started, so later refresh or setupList calls do not start another
         * one.
         */
        private boolean loading = false;
        /**
         * True once setupList has run for the current view. onDestroyView clears it so that a new
         * view builds a new list.
         */
        private boolean initialized = false;


        /**
         * Package-private so the pager adapter can mark the current tab before this fragment's
         * view exists.
         */
        boolean selected = false;

        /**
         * Holds the header image subscriptions so that onDestroy can dispose them.
         */
        private CompositeDisposable disposables = new CompositeDisposable();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.cmy_today_topic, container, false);
            setTitleRes(R.string.topic_toady);


            return rootView;
        }

        @Override
        public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getView().setBackgroundColor(getResources().getColor(R.color.black));
            // The tab index read here drives the category in both requestStatuses and
            // showCategoryToast.
            viewWhich = getArguments().getInt("view_which", 0);
            // Only the tab that was current at instantiation builds its list now. Other tabs wait
            // for refresh.
            if (selected && !initialized) {
                setupList();
                initialized = true;
            }
        }

        @Override
        public void refresh() {
            // Lazy setup for tabs that were not current when their view was created. It is skipped
            // while detached from an activity, and then topicLoader stays null and nothing loads.
            if (!initialized) {
                if (getActivity() != null) {
                    setupList();
                    initialized = true;
                }
            }
            if (!loading) {
                if (topicLoader != null) {
                    topicLoader.startLoading();
                    loading = true;
                    showCategoryToast();
                }
            }
        }

        private void setupList() {
            // This fragment is passed as the controller's ListDataCallback, so the controller
            // calls loadFirstPage, loadNextPage and onDataLoaded below.
            SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewByIdSafe(R.id.sw_list);
            topicLoader = new StatusListController(listView, this);

            View headerView = View.inflate(getActivity(), R.layout.cmy_today_topic_header, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topStatus != null) {
                        Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                        intent.putExtra("status", topStatus);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            WindowManager wm = getActivity().getWindowManager();
            // The header image height is 52.5% of the display width; a 1080-pixel-wide display
            // gives 567 pixels.
            double height = wm.getDefaultDisplay().getWidth() * 0.525;
            headerView.findViewById(R.id.header_status_image).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) height));

            topicLoader.addHeaderView(headerView);

            if (adapter == null) {
                adapter = new TodayTopicListAdapter(getActivity());
            }
            topicLoader.setAdapter(adapter);
            topicLoader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows count toward position, so they are subtracted. With two header
                    // rows, position 2 maps to adapter item 0.
                    int headersCount = topicLoader.getListView().getHeaderViewsCount();
                    Status status = (Status) topicLoader.getAdapter().getItem(position - headersCount);
                    Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    startActivityForResult(intent, 1);
                }
            });

            if (topStatus == null) {
                MessageHelper.check();
            }
            // Rebinds a top status kept from an earlier view. The call returns early while
            // topStatus is still null.
            bindHeader();

            // Tabs 0 and 4 start loading as soon as their list is set up, while other tabs start
            // on refresh.
            if ((viewWhich == 0 || viewWhich == 4) && !loading) {
                topicLoader.startLoading();
                loading = true;
                showCategoryToast();
            }
        }

        private HttpRequest<ArrayList<Status>> requestStatuses(boolean more,
                                                               HttpCallback<ArrayList<Status>> callback) {
            ApiManager.getInstance().init();
            // Maps the tab index to the category value: 1 sends "5", 2 sends "1", 3 sends "2", 4
            // sends "4", and any other index sends "0".
            String topicCategory = "0";
            if (viewWhich == 3) {
                topicCategory = "2";
            } else if (viewWhich == 1) {
                topicCategory = "5";
            } else if (viewWhich == 2) {
                topicCategory = "1";
            } else if (viewWhich == 4) {
                topicCategory = "4";
            }
            // The page size is fixed at 20, and the page comes from the field that loadFirstPage
            // or loadNextPage has just set.
            return ApiManager.getHttpClient().getTodayTopics(page, 20, topicCategory, callback);
        }

        @Override
        public void onDataLoaded(ArrayList<Status> data, Throwable error, boolean isLoadMore) {
            // A null list means the request failed. The counter is stepped back, but never below
            // 1, so the next load-more asks for the same page again; a failed page 3 leaves page
            // at 2.
            if (data == null) {
                ToastUtils.showError(error);
                if (page > 1) {
                    page--;
                }
            } else {
                // the first status of a fresh page becomes the header
                if (data.size() > 0 && !isLoadMore) {
                    topicLoader.reset();
                    topStatus = data.get(0);
                    data.remove(0);
                    bindHeader();
                }
            }

        }

        @Override
        public HttpRequest<ArrayList<Status>> loadFirstPage(HttpCallback<ArrayList<Status>> callback) {
            // A fresh load always restarts at page 1.
            page = 1;
            return requestStatuses(false, callback);
        }

        @Override
        public HttpRequest<ArrayList<Status>> loadNextPage(HttpCallback<ArrayList<Status>> callback) {
            // Advanced before the request is made, and onDataLoaded undoes the step if the load
            // fails.
            page++;
            return requestStatuses(true, callback);
        }

        private void bindHeader() {
            // Called from setupList and after each fresh page, so either the view or the top
            // status may not exist yet.
            if (getView() == null || topStatus == null) {
                return;
            }
            TextView header_status_title = (TextView) findViewByIdSafe(R.id.header_status_title);

            // The topic title wins over the plain title. When both are empty, spanned stays null
            // and the header text is cleared.
            Spanned spanned = null;
            if (!TextUtils.isEmpty(topStatus.getTopicTitle())) {
                spanned = Html.fromHtml(topStatus.getTopicTitle());
            } else if (!TextUtils.isEmpty(topStatus.getTitle())) {
                spanned = Html.fromHtml(topStatus.getTitle());
            }
            header_status_title.setText(spanned);

            final ImageView headerStatusImage = (ImageView) findViewByIdSafe(R.id.header_status_image);
            if (topStatus != null && !TextUtils.isEmpty(topStatus.getTopicPicHead())) {
                ImageRequest request = new ImageRequest().url(topStatus.getTopicPicHead());

                // The subscription is kept in disposables so that destroying the fragment cancels
                // a pending load. Load errors go to Logger.
                disposables.add(ImageLoader.instance.load(request).subscribe(bitmap -> loadHeaderImage(headerStatusImage, bitmap)
                        , Logger.instance::error));

            }
        }

        private void loadHeaderImage(ImageView headerStatusImage, Bitmap bitmap) {
            headerStatusImage.setImageBitmap(bitmap);
            List<String> set = Collections.synchronizedList(new LinkedList<String>());
            if (!set.contains(topStatus.getTopicPicHead())) {
                set.add(topStatus.getTopicPicHead());
            }

        }

        @Override
        public void onDestroy() {
            // Pending header image loads are disposed here when the fragment is destroyed. The
            // delayed task below runs only when the adapter holds items and a user is logged in.
            if (adapter != null && adapter.getItems().size() > 0 && AccountManager.getInstance().isLogin()) {


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<Status> list = new ArrayList<>(adapter.getItems());
                        list.add(0, topStatus);

                        if (!disposables.isDisposed()) {
                            disposables.dispose();
                        }
                    }
                }, 1000);


            }
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            // Clearing both flags makes the next view wait for selection or refresh before it
            // builds its list again. loading is left unchanged.
            initialized = false;
            selected = false;

            super.onDestroyView();
        }

        /**
         * Uses the same tab-to-category order as requestStatuses and passes the chosen string to
         * UeaTracker.track. Indexes other than 1 to 4 report the "all" string.
         */
        private void showCategoryToast() {
            String topicCategory = getString(R.string.uea_today_all);
            if (viewWhich == 3) {
                topicCategory = getString(R.string.uea_today_hk);
            } else if (viewWhich == 1) {
                topicCategory = getString(R.string.uea_today_cn);
            } else if (viewWhich == 2) {
                topicCategory = getString(R.string.uea_today_us);
            } else if (viewWhich == 4) {
                topicCategory = getString(R.string.uea_today_money);
            }
            UeaTracker.track(getContext(), topicCategory);
        }
    }

    /**
     * Feeds the prebuilt fragments and the topic titles to the pager. The page count equals the
     * number of topic types.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called only for pages the FragmentManager does not already hold, and it
            // returns the prebuilt fragment for that position.
            Fragment fragment = sendPageEvent(position);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment from getItem or one the FragmentManager restored,
            // so the array is updated to the instance the pager really shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            // Marks whichever fragment sits at the pager's current item as selected, so its
            // onViewCreated builds the list right away.
            Fragment f = fragments[pager.getCurrentItem()];
            if (f instanceof TodayTopicFragment) {
                ((TodayTopicFragment) f).selected = true;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title lookup inside the array's bounds.
            return topicTypes[position % topicTypes.length];
        }

        @Override
        public int getCount() {
            return topicTypes.length;
        }
    }

    private Fragment sendPageEvent(int position) {
        // Rebuilds the fragments if the array is null or empty.
        if (fragments == null || fragments.length <= 0) {
            createFragments();
        }
        return fragments[position];
    }

    private void createFragments() {
        // Fragment i gets "view_which" = i, which ties each tab position to its category.
        fragments = new TodayTopicFragment[topicTypes.length];
        for (int i = 0; i < topicTypes.length; i++) {
            TodayTopicFragment todayTopicFragment = new TodayTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("view_which", i);
            todayTopicFragment.setArguments(bundle);
            fragments[i] = todayTopicFragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_view_pager, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@org.jetbrains.annotations.NotNull View view, @Nullable Bundle savedInstanceState) {
        ViewPagerAdapter pageAdapter = new ViewPagerAdapter(getChildFragmentManager());
        pager = (SwitchSwipeEnableViewPager) findViewByIdSafe(R.id.pager);
        pager.setAdapter(pageAdapter);
        // Keeps every tab's fragment alive offscreen, so switching tabs does not destroy their
        // views.
        pager.setOffscreenPageLimit(topicTypes.length);


        // After a restore, the child fragment manager's fragments replace the fresh ones built in
        // onCreate. This means page selection refreshes the instances the pager holds, which
        // onPageSelected looks up by position.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            fragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
        }

        indicator = (TabPageIndicator) findViewByIdSafe(R.id.indicator);

        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each prebuilt entry is a TodayTopicFragment, which implements Refreshable.
                // Selecting a tab therefore runs its lazy setup and its first load.
                Fragment fragment = fragments[position];
                ((Refreshable) fragment).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens the tab taken from the arguments, after the pager and the page-change listener are
        // wired.
        indicator.setCurrentItem(viewWhich);

    }

    public SwitchSwipeEnableViewPager getPager() {
        return pager;
    }
}

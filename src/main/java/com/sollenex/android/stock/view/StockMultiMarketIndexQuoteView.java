/*
 * Shows market index quotes in a collapsible panel with three tabs, each a fragment page in a
 * pager that can lock swiping. setContainerFragment must run before the other public methods,
 * because it calls initView, which inflates the layout, chooses the fragment manager and fills the
 * adapter with three fixed index lists. The adapter records every fragment it instantiates in
 * pages. Expand, collapse, refresh, pause, service and container setup all pass their state to
 * each fragment through that list. Selecting a page can store the choice in preferences and sends
 * a tracking event; a back press or a touch on the mask collapses the panel when the current page
 * is not idle.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockMultiMarketIndexQuoteView extends FrameLayout {
	private Context context;
	private Fragment containerFragment;
	private View rootView;
	private View tabWrapper;
	private TabPageIndicator tabIndicator;
	private StockQuoteIndexViewPager indexPager;
	private View contractArrow;
	private StockIndexQuotePagerAdapter pagerAdapter;
	private View maskView;
	/**
	 * Index of the selected tab, from 0 to 2. getItem reads it to tell new fragments which tab is
	 * selected, and refreshPages reads it too.
	 */
	private int currentPosition;
	/**
	 * True only after setCurrentMarket was given a name it does not recognise; only then are page
	 * selections written to preferences.
	 */
	private boolean isDefaultMarket;
	private OnClickListener showClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			expand();
		}
	};

	/**
	 * Swiping is turned off while a chart press is in progress, so dragging on a chart does not
	 * switch tabs; it is turned back on when the press ends.
	 */
	private ChartPressListener chartTouchListener = new ChartPressListener() {
		@Override
		public void onPressStart(float x, float y) {
			indexPager.setSwipeEnable(false);
		}

		@Override
		public void onPressMove(float x, float y) {

		}

		@Override
		public void onPressClick(float x, float y) {

		}

		@Override
		public void onPressEnd() {
			indexPager.setSwipeEnable(true);
		}
	};


	private OnClickListener hideClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			collapse();
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only default mode saves the selection, so a market chosen explicitly does not
			// overwrite the stored choice.
			if (isDefaultMarket){
				AppPreferences.setStockQuoteIndexMarketSelected(position);
			}
			currentPosition = position;

			// pages holds only the fragments instantiated so far, so the position is checked
			// against its size. Every page then receives the newly selected tab name, not just the
			// visible page.
			if (position < pagerAdapter.pages.size()) {
				tabIndicator.setCurrentItem(position);
				for (StockIndexQuoteFragment page : pagerAdapter.pages) {
					page.setSelectPage(pagerAdapter.tabNames.get(position));
				}
			}
			// The event sent depends on whether the host is a StockDetailActivity.
			if (context instanceof StockDetailActivity) {
				EventTracker.trackEvent(1600, 117);
			} else {
				TrackEvent trackEvent = new TrackEvent(1200, 28);
				trackEvent.addProperty("location", "底部");
				EventTracker.track(trackEvent);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * The constructors only store the context; no layout exists until setContainerFragment runs
	 * initView.
	 */
	public StockMultiMarketIndexQuoteView(@NonNull Context context) {
		super(context, null);
		this.context = context;
	}

	public StockMultiMarketIndexQuoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View root = inflater.inflate(R.layout.stock_multi_market_index_quote, this, true);
		rootView = root.findViewById(R.id.rootView);
		tabWrapper = root.findViewById(R.id.multi_market_index_tab_wrapper);
		tabIndicator = (TabPageIndicator) root.findViewById(R.id.multi_market_index_tab);
		indexPager = (StockQuoteIndexViewPager) root.findViewById(R.id.multi_market_index_pager);
		contractArrow = root.findViewById(R.id.contract_arrow);
		FragmentManager fragmentManager;
		// A hosting fragment supplies its child fragment manager; otherwise the context is cast to
		// AppBaseActivity, which throws ClassCastException for any other context.
		if (containerFragment != null){
			fragmentManager = containerFragment.getChildFragmentManager();
		}else {
			fragmentManager = ((AppBaseActivity)context).getSupportFragmentManager();
		}
		pagerAdapter = new StockIndexQuotePagerAdapter(fragmentManager);
		indexPager.setAdapter(pagerAdapter);
		// With three tabs, a limit of 3 keeps every page instantiated, so pages eventually holds
		// all of them.
		indexPager.setOffscreenPageLimit(3);
		tabIndicator.setViewPager(indexPager);

		//添加指数
		ArrayList<StockQuote> aShareStocks = new ArrayList<>();
		aShareStocks.add(new StockQuote("SH000001", "上证指数", 12));
		aShareStocks.add(new StockQuote("SZ399001", "深证成指", 12));
		aShareStocks.add(new StockQuote("SZ399006", "创业板指", 60));
		ArrayList<StockQuote> hkStocks = new ArrayList<>();
		hkStocks.add(new StockQuote("HKHSI", "恒生指数", 31));
		hkStocks.add(new StockQuote("HKHSCEI", "国企指数", 31));
		hkStocks.add(new StockQuote("HKHSCCI", "红筹指数", 31));
		ArrayList<StockQuote> usStocks = new ArrayList<>();
		usStocks.add(new StockQuote(".DJI", "道琼斯", 3));
		usStocks.add(new StockQuote(".IXIC", "纳斯达克", 3));
		usStocks.add(new StockQuote(".INX", "标普500", 3));
		// The order of these calls fixes tab positions 0, 1 and 2, which setCurrentMarket and
		// setCurrentMarketByStockType hard-code.
		pagerAdapter.addIndexStockView("沪深", aShareStocks);
		pagerAdapter.addIndexStockView("港股", hkStocks);
		pagerAdapter.addIndexStockView("美股", usStocks);
		// The pager and the indicator are both notified so that each picks up the three tabs.
		pagerAdapter.notifyDataSetChanged();
		tabIndicator.notifyDataSetChanged();

		indexPager.setOnPageChangeListener(pageChangeListener);
		contractArrow.setOnClickListener(hideClickListener);
		maskView = root.findViewById(R.id.mask_view);
		maskView.setOnTouchListener(new MaskTouchListener());

		// Posted, so the helper view is hidden on a later turn of the message loop, after the
		// first layout has run with it present.
		post(new Runnable() {
			@Override
			public void run() {
				root.findViewById(R.id.view_pager_height_help).setVisibility(GONE);
			}
		});
	}

	/**
	 * Maps a tab title to its position; marketName must not be null. Any other name restores the
	 * saved position, with 0 as the default, and switches on default mode.
	 */
	public void setCurrentMarket(String marketName) {
		if (marketName.equals("沪深")) {
			currentPosition = 0;
			isDefaultMarket = false;
		} else if (marketName.equals("港股")) {
			currentPosition = 1;
			isDefaultMarket = false;
		} else if (marketName.equals("美股")) {
			currentPosition = 2;
			isDefaultMarket = false;
		} else {
			currentPosition = AppPreferences.getStockQuoteIndexMarketSelected(0);
			isDefaultMarket = true;
		}
		// Passing false jumps straight to the page without a smooth-scroll animation.
		indexPager.setCurrentItem(currentPosition, false);
	}

	/**
	 * US stock types are checked first and Hong Kong second; every other type goes to the first
	 * tab. isDefaultMarket is left unchanged.
	 */
	public void setCurrentMarketByStockType(int stockType){
		if (StockTypeUtils.isUsStock(stockType)){
			currentPosition = 2;
		}else if (StockTypeUtils.isHkStock(stockType)){
			currentPosition = 1;
		}else {
			currentPosition = 0;
		}
		indexPager.setCurrentItem(currentPosition, false);
	}

	public void setService(final MessageService service) {
		// Posted, so it runs after the pager's pending layout, by which time instantiateItem has
		// added the pages.
		post(new Runnable() {
			@Override
			public void run() {
				List<StockIndexQuoteFragment> pages = pagerAdapter.pages;
				if (pages != null) {
					for (StockIndexQuoteFragment page : pages) {
						page.setMessageService(service);
					}
				}
			}
		});

	}

	/**
	 * Sends the current tab name to every page, as onPageSelected does, without changing the
	 * selection.
	 */
	public void refreshPages() {
		if (pagerAdapter != null && pagerAdapter.pages != null && pagerAdapter.pages.size() > 0) {
			for (int i = 0; i < pagerAdapter.pages.size(); i++) {
				pagerAdapter.pages.get(i).setSelectPage(pagerAdapter.tabNames.get(currentPosition));
			}
		}
	}

	/**
	 * Calls onPause directly on each tracked fragment and hides the tab strip.
	 */
	public void pausePages() {
		List<StockIndexQuoteFragment> pages = pagerAdapter.pages;
		if (pages != null) {
			for (StockIndexQuoteFragment page : pages) {
				page.onPause();
			}
		}
		tabWrapper.setVisibility(GONE);
	}

	public boolean handleBackPress() {
		// The back press is consumed, and the panel collapsed, only when the current page exists
		// in pages and is not idle; otherwise false lets the caller handle it.
		if (indexPager != null && pagerAdapter != null && pagerAdapter.pages != null
				&& indexPager.getCurrentItem() < pagerAdapter.pages.size()
				&& !pagerAdapter.pages.get(indexPager.getCurrentItem()).isIdleState()) {
			collapse();
			return true;
		}
		return false;
	}

	public void setContainerFragment(final Fragment fragment) {
		containerFragment = fragment;
		initView(context);
		// Posted for the same reason as in setService: the fragments are instantiated during the
		// layout that follows initView.
		post(new Runnable() {
			@Override
			public void run() {
				List<StockIndexQuoteFragment> pages = pagerAdapter.pages;
				if (pages != null) {
					for (StockIndexQuoteFragment page : pages) {
						page.setContainerFragment(fragment);
					}
				}
			}
		});
	}

	/**
	 * Sends page event 1 to every page, stops its refresh, hides the tabs and locks swiping.
	 * expand does the reverse.
	 */
	public void collapse() {
		List<StockIndexQuoteFragment> pages = pagerAdapter.pages;
		if (pages != null) {
			for (StockIndexQuoteFragment page : pages) {
				page.sendPageEvent(1);
				page.stopRefresh();
			}
		}
		tabWrapper.setVisibility(GONE);
		indexPager.setSwipeEnable(false);
	}

	/**
	 * Reached through showClickListener, which each page gets as its single-line click listener.
	 */
	private void expand() {
		List<StockIndexQuoteFragment> pages = pagerAdapter.pages;
		if (pages != null) {
			for (StockIndexQuoteFragment page : pages) {
				page.sendPageEvent(2);
				page.startRefresh();
			}
		}
		tabWrapper.setVisibility(VISIBLE);
		tabIndicator.setCurrentItem(indexPager.getCurrentItem());
		indexPager.setSwipeEnable(true);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_market_index_in);
		rootView.startAnimation(animation);
	}

	public class StockIndexQuotePagerAdapter extends FragmentStatePagerAdapter {
		List<StockIndexQuoteFragment> pages = new ArrayList<>();
		ArrayList<String> tabNames = new ArrayList<>();
		Map<String, ArrayList<StockQuote>> indexesMap = new HashMap<>();

		public StockIndexQuotePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Keyed by title, so adding the same title twice gives two tabs that share the list added
		 * last.
		 */
		public void addIndexStockView(String pageTitle, ArrayList<StockQuote> list) {
			indexesMap.put(pageTitle, list);
			tabNames.add(pageTitle);
		}

		@Override
		public Fragment getItem(int position) {
			// For example, with currentPosition 1 and position 2, the new fragment gets the second
			// title as selected, the third title as its own, all titles, and the third title's
			// index list.
			String selectPage = tabNames.get(currentPosition);
			if (currentPosition == 1) {
				selectPage = tabNames.get(1);
			} else if (currentPosition == 2) {
				selectPage = tabNames.get(2);
			}
			return StockIndexQuoteFragment.newInstance(selectPage, tabNames.get(position), tabNames, indexesMap.get(tabNames.get(position)));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Both listeners are attached to every instance the superclass returns, and each
			// instance is appended to pages in the order it is instantiated.
			StockIndexQuoteFragment page = (StockIndexQuoteFragment) super.instantiateItem(container, position);
			page.setChartPressListener(chartTouchListener);
			page.setSingleLineClickListener(showClickListener);
			pages.add(page);
			return page;
		}

		@Override
		public int getCount() {
			return tabNames.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabNames.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so it recreates each one through getItem.
			return POSITION_NONE;
		}

		/**
		 * Ignoring the restored state and returning null from saveState means fragment state is
		 * never restored; pages are always built afresh through getItem.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Consumes the touch and collapses the panel when the pager or adapter is not ready, when
	 * pages lacks the current index, or when the current page is not idle; otherwise it returns
	 * false so the touch passes through.
	 */
	private class MaskTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (indexPager == null || pagerAdapter == null || pagerAdapter.pages == null
					|| indexPager.getCurrentItem() >= pagerAdapter.pages.size()
					|| !pagerAdapter.pages.get(indexPager.getCurrentItem()).isIdleState()) {
				collapse();
				return true;
			}else {
				return false;
			}
		}
	}

}

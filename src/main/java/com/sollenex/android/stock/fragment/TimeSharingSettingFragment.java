/*
 * Lets the user reorder the time-sharing chart indicators by dragging, and saves the new order
 * when the fragment pauses. The list is filled from IndicatorSettingsHelper, made draggable by a
 * handle in each row, and given a fixed height equal to all its rows so it can sit inside a
 * ScrollView. onPause writes the adapter's current item order to SettingsStorage as JSON.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.IndicatorSettingsHelper;
import com.sollenex.android.base.preferences.SettingsStorage;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.adapter.IndicatorSettingAdapter;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

public class TimeSharingSettingFragment extends BaseFragment
{

	public static TimeSharingSettingFragment newInstance()
	{
		return new TimeSharingSettingFragment();
	}

	private View rootView;
	private IndicatorSettingAdapter adapter = null;
	private ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_stock_kline_timesharing_setting, container,
				false);
		scrollView = (ScrollView) rootView.findViewById(R.id.sv_container);
		setupListView();
		return rootView;
	}

	private void setupListView()
	{
		DynamicListView dynamicListView = (DynamicListView) rootView
				.findViewById(R.id.time_sharing_chart_items);
		dynamicListView.setDivider(null);
		dynamicListView.enableDragAndDrop();
		// Dragging starts only from the view with id drag_handle in each row.
		dynamicListView.setDraggableManager(new TouchViewDraggableManager(
				R.id.drag_handle));
		adapter = new IndicatorSettingAdapter(getActivity(), 0);
		adapter.setItems(IndicatorSettingsHelper
				.getTimeSharingIndicators(getHostApplication()));
		dynamicListView.setAdapter(adapter);

		dynamicListView.setOnItemMovedListener(new OnItemMovedListener()
		{
			@Override
			public void onItemMoved(int originalPosition, int newPosition)
			{
				// A move is only tracked here; the new order is read from the adapter when the
				// fragment pauses.
				EventTracker.track(new TrackEvent(1607, 4));
			}
		});
		// This must run after setAdapter, because adjustListHeight returns early when the list has
		// no adapter.
		adjustListHeight(dynamicListView);
	}

	@Override
	public void onPause()
	{
		//保存调整后的指标位置到本地
		if (adapter != null)
		{
			// The TypeToken gives Gson the ArrayList<IndicatorSettingItem> type, so the JSON holds
			// each item in its current list order.
			String json = GsonProvider.getGson().toJson(adapter.getItems(),
					new TypeToken<ArrayList<IndicatorSettingItem>>()
					{}.getType());
			SettingsStorage.saveTimeSharingIndicators(json);
		}
		super.onPause();
	}

	public void adjustListHeight(final ListView mListView)
	{
		mListView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// While a finger is down or moving, the outer ScrollView is told not to intercept,
				// so drags stay inside the list; ACTION_UP hands scrolling back. Returning false
				// leaves the event to the list itself.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					scrollView.requestDisallowInterceptTouchEvent(false);

				}
				else
				{
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		ListAdapter listAdapter = mListView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int totleheight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{
			// Each row is inflated fresh with no recycled view, then measured with unspecified
			// width and height to get its natural size.
			View listItem = listAdapter.getView(i, null, mListView);
			listItem.measure(0, 0);
			totleheight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// Example: four rows of 100 px with a 2 px divider give 400 + 2 × 3 = 406 px, tall enough
		// to show every row without inner scrolling.
		params.height = totleheight
				+ (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
		mListView.setLayoutParams(params);
		mListView.invalidate();
	}
}

/*
 * Settings screen for the K-line chart: candle style, K-line type, number of auxiliary charts, a
 * "qk" toggle, and two drag-reorderable indicator lists inside one ScrollView. Choices made in
 * dialogs are written to storage at once and mirrored in the value text of each row. The indicator
 * orders are read back from the adapters and saved as JSON in onPause, along with tracking events.
 * fitListViewHeight sizes each list to its full content and shares touches with the enclosing
 * ScrollView, so both lists can be dragged while the page scrolls.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.rensara.framework.base.json.GsonProvider;
import com.sobot.chat.listener.NoDoubleClickListener;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.preferences.IndicatorSettingsHelper;
import com.sollenex.android.base.preferences.SettingsStorage;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.KLineSettingExplainActivity;
import com.sollenex.android.stock.adapter.IndicatorSettingAdapter;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * K线设置页面
 *
 */
public class KlineSettingFragment extends BaseFragment implements View.OnClickListener {

  private TextView klineStyleValue;
  private TextView klineMultiAuxValue;
  private TextView klineTypeValue;
  private View klineTypeRow;
  private View klineStyleRow;
  private View klineMultiAuxRow;
  private View rootView;

  /**
   * Both adapters stay null until initViews runs. onPause reads their current item order.
   */
  private IndicatorSettingAdapter primaryAdapter = null;
  private IndicatorSettingAdapter secondaryAdapter = null;
  /**
   * Used by the list touch listeners to stop or allow the ScrollView taking over a gesture.
   */
  private ScrollView scrollContainer;
  private SwitchButton enableSwitch;
  private View explainRow;

  public static KlineSettingFragment newInstance() {
    return new KlineSettingFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is assigned before initViews, because the chart setup methods look up their lists
    // through rootView.
    rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stock_kline_setting, container, false);
    initViews(rootView);
    return rootView;
  }

  private void initViews(View view) {

    klineStyleRow = view.findViewById(R.id.kline_style);
    klineTypeRow = view.findViewById(R.id.kline_type);
    klineMultiAuxRow = view.findViewById(R.id.kline_multi_aux);
    klineStyleValue = view.findViewById(R.id.kline_style_value);
    klineTypeValue = view.findViewById(R.id.kline_type_value);
    klineMultiAuxValue = view.findViewById(R.id.kline_multi_aux_value);
    scrollContainer = view.findViewById(R.id.sv_container);
    explainRow = view.findViewById(R.id.qk_explain);
    enableSwitch = view.findViewById(R.id.qk_enable);
    // The initial state is set before the listener is attached, so loading the stored value does
    // not write it straight back.
    enableSwitch.setCheckedImmediately(IndicatorSettingsHelper.isQkEnabled());
    enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
        IndicatorSettingsHelper.setQkEnabled(isCheck);
      }
    });
    explainRow.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onNoDoubleClick(View v) {
        Intent intent = new Intent(getActivity(), KLineSettingExplainActivity.class);
        // The explanation page is opened for indicator type "qk".
        intent.putExtra("extra_kline_indicator_type", "qk");
        startActivity(intent);
      }
    });

    ResourceUtils.getString(R.string.value_setting_kline_style_hollow);
    int defStyle = 0;
    // The stored style index, defaulting to 0, picks the label shown in the style row.
    sendPageEvent(SettingsStorage.getKlineStyle(defStyle));
    updateMultiAuxText();

    // "before" is the default when no K-line type has been stored yet.
    String type = SnowballPreferences.getString(getContext(), "key_kline_type", "before");
    updateKlineTypeText(type);

    klineStyleRow.setOnClickListener(this);
    klineTypeRow.setOnClickListener(this);
    klineMultiAuxRow.setOnClickListener(this);

    setupPrimaryChart();
    setupSecondaryChart();
  }

  private void setupPrimaryChart() {
    final DynamicListView listView = rootView.findViewById(R.id.primary_chart_items);
    listView.setDivider(null);
    // Dragging starts only from the view with id drag_handle inside each row.
    listView.enableDragAndDrop();
    listView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));

    primaryAdapter = new IndicatorSettingAdapter(getActivity(), 1);
    primaryAdapter.setItems(IndicatorSettingsHelper.getPrimaryIndicators(getHostApplication()));
    listView.setAdapter(primaryAdapter);

    // A move is only tracked here. The new order is read from the adapter when the page pauses.
    listView.setOnItemMovedListener(new OnItemMovedListener() {
      @Override public void onItemMoved(int originalPosition, int newPosition) {
        TrackEvent trackEvent = new TrackEvent(1607, 4);
        EventTracker.track(trackEvent);
      }
    });
    // Called after setAdapter because it measures rows through the adapter; with no adapter it
    // returns without sizing.
    fitListViewHeight(listView);
  }

  /**
   * Same setup as the primary list, for the secondary chart indicators.
   */
  private void setupSecondaryChart() {

    final DynamicListView listView = rootView.findViewById(R.id.secondary_chart_items);
    listView.setDivider(null);
    listView.enableDragAndDrop();
    listView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));

    secondaryAdapter = new IndicatorSettingAdapter(getActivity(), 1);
    secondaryAdapter.setItems(IndicatorSettingsHelper.getSecondaryIndicators(getHostApplication()));
    listView.setAdapter(secondaryAdapter);

    listView.setOnItemMovedListener(new OnItemMovedListener() {
      @Override public void onItemMoved(int originalPosition, int newPosition) {
        TrackEvent trackEvent = new TrackEvent(1607, 4);
        EventTracker.track(trackEvent);
      }
    });
    fitListViewHeight(listView);
  }


  @Override
  public void onClick(View v) {
    // Each of the three setting rows opens its own single-choice dialog. Clicks from any other
    // view are ignored.
    switch (v.getId()) {
      case R.id.kline_style:
        showStyleDialog();
        break;
      case R.id.kline_type:
        showKlineTypeDialog();
        break;
      case R.id.kline_multi_aux:
        showMultiAuxDialog();
        break;
    }
  }

  /**
   * The stored auxiliary count is one-based, while dialog positions are zero-based. A stored 2
   * preselects item 1, and choosing item 2 stores 3.
   */
  private void showMultiAuxDialog() {
    int selectedAux = AlgorithmManager.getInstance().getSelectedAux(getActivity());
    new MaterialDialog.Builder(getActivity())
        .title(R.string.kline_multi_aux_label)
        .items(R.array.labels_setting_kline_multi_aux_name)
        .itemsCallbackSingleChoice((selectedAux - 1), new MaterialDialog.ListCallbackSingleChoice() {
          @Override
          public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
            AlgorithmManager.getInstance().setSelectedAux(getActivity(), which + 1);
            updateMultiAuxText();
            dialog.dismiss();
            TrackEvent trackEvent = new TrackEvent(1607, 6);
            trackEvent.put("state", (which + 1) + "");
            EventTracker.track(trackEvent);
            return true;
          }
        })
        .show();
  }

  /**
   * The name array and the value array are parallel by position. The stored value's index in the
   * value array preselects the matching name.
   */
  private void showKlineTypeDialog() {
    String settingValue = SnowballPreferences.getString(getActivity(), "key_kline_type", "before");
    List<CharSequence> values = Arrays.asList(ResourceUtils.getTextArray(R.array.labels_setting_kline_type_value));
    final int index = values.indexOf(settingValue);
    new MaterialDialog.Builder(getActivity())
        .title(R.string.kline_type_label)
        .items(R.array.labels_setting_kline_type_name)
        .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
          @Override
          public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
            CharSequence[] values = ResourceUtils.getTextArray(R.array.labels_setting_kline_type_value);
            String value = values[which].toString();
            // The stored value is written before the row text and the tracking label are updated
            // from it.
            SnowballPreferences.putString3(getActivity(), "key_kline_type", value);
            updateKlineTypeText(value);
            dialog.dismiss();
            TrackEvent trackEvent = new TrackEvent(1607, 5);
            trackEvent.put("state", getKlineTypeName(value));
            EventTracker.track(trackEvent);
            return true;
          }
        })
        .show();
  }

  /**
   * The stored style index is used directly as the dialog position. Index 0 is tracked as "empty"
   * and any other index as "solid".
   */
  private void showStyleDialog() {
    int selectIndex = SettingsStorage.getKlineStyle(0);
    new MaterialDialog.Builder(getActivity())
        .title(R.string.kline_style_label)
        .items(R.array.labels_setting_kline_style)
        .itemsCallbackSingleChoice(selectIndex, new MaterialDialog.ListCallbackSingleChoice() {
          @Override
          public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
            SettingsStorage.setKlineStyle(which);
            sendPageEvent(which);
            dialog.dismiss();
            TrackEvent trackEvent = new TrackEvent(1607, 0);
            trackEvent.put("state", which == 0 ? "empty" : "solid");
            EventTracker.track(trackEvent);
            return true;
          }
        })
        .show();
  }

  /**
   * Sets the style row text to the label at selectIndex in the style labels array, which is the
   * same array the style dialog lists.
   */
  private void sendPageEvent(int selectIndex) {
    klineStyleValue.setText(ResourceUtils.getTextArray(R.array.labels_setting_kline_style)[selectIndex]);
  }

  private void updateKlineTypeText(String type) {
    klineTypeValue.setText(getKlineTypeName(type));
  }


  /**
   * Shows the stored auxiliary chart count as a plain number.
   */
  private void updateMultiAuxText() {
    klineMultiAuxValue.setText(String.valueOf(AlgorithmManager.getInstance().getSelectedAux(getActivity())));
  }

  /**
   * Maps a stored type value to its display name through the parallel arrays. The value's position
   * in the value array selects the entry at that same position in the name array.
   */
  private String getKlineTypeName(String type) {
    List<CharSequence> values = Arrays.asList(ResourceUtils.getTextArray(R.array.labels_setting_kline_type_value));
    int index = values.indexOf(type);
    CharSequence klineTypeName = Arrays.asList(ResourceUtils.getTextArray(R.array.labels_setting_kline_type_name)).get(index);
    return klineTypeName.toString();
  }


  /**
   * Saves both lists' current order on every pause, serialized as ArrayList<IndicatorSettingItem>
   * JSON. It then tracks each order as a comma-joined key string, "main" for the primary list and
   * "vice" for the secondary one.
   */
  @Override
  public void onPause() {
    if (primaryAdapter != null) {
      String indicatorJson = GsonProvider.get().toJson(primaryAdapter.getItems(), new TypeToken<ArrayList<IndicatorSettingItem>>() {
      }.getType());
      SettingsStorage.setPrimaryIndicators(indicatorJson);
    }

    if (secondaryAdapter != null) {
      String indicatorJson = GsonProvider.get().toJson(secondaryAdapter.getItems(), new TypeToken<ArrayList<IndicatorSettingItem>>() {
      }.getType());
      SettingsStorage.setSecondaryIndicators(indicatorJson);
    }

    TrackEvent etMain = new TrackEvent(1607, 3);

    etMain.put("type", "main");
    etMain.put("order", joinIndicatorKeys(primaryAdapter.getItems()));

    EventTracker.track(etMain);

    TrackEvent etVice = new TrackEvent(1607, 3);
    etVice.put("type", "vice");
    etVice.put("order", joinIndicatorKeys(secondaryAdapter.getItems()));
    EventTracker.track(etVice);


    super.onPause();
  }

  /**
   * Joins item keys with commas and no trailing comma. Keys MA and BOLL give "MA,BOLL", and an
   * empty list gives "".
   */
  private String joinIndicatorKeys(List<IndicatorSettingItem> indicatorSettingItems) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < indicatorSettingItems.size(); i++) {
      sb.append(indicatorSettingItems.get(i).getKey());
      if (i < indicatorSettingItems.size() - 1) {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * 重新计算listview高度，以避免scrollview中嵌套listview只显示第一个元素或高度不对的问题
   */
  public void fitListViewHeight(final ListView listView) {

    // While a gesture is in progress, the ScrollView is told not to intercept, so list drags are
    // not taken over by scrolling. On ACTION_UP interception is allowed again. Returning false
    // lets the list still handle the event.
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          scrollContainer.requestDisallowInterceptTouchEvent(false);
        } else {
          scrollContainer.requestDisallowInterceptTouchEvent(true);
        }
        return false;
      }
    });
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }
    int totalHeight = 0;
    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
      View listItem = listAdapter.getView(i, null, listView);
      // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height.
      listItem.measure(0, 0); // 计算子项View 的宽高
      totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Adds one divider height per gap between rows. Both lists here call setDivider(null), so that
    // term adds nothing. For example, three 48px rows give a height of 144.
    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    listView.setLayoutParams(params);
    listView.invalidate();
  }
}

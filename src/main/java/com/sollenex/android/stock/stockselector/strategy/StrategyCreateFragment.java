/*
 * Builds an editor for a stock-screening strategy from a serialized strategy passed in the
 * fragment arguments. It inflates one section per category and one tile per option, keeps a list
 * of the selected options, and keeps a result count from the screener service up to date. Each
 * tile is found by a string tag "i_k" (category index, option index). That tag travels into the
 * bottom dialog and into the industry and region picker activities, so their results can be
 * written back into the right OptionsBean. Edits mutate the OptionsBean objects in place and then
 * go through refreshOption, which repaints the tile, syncs the selection list, updates the section
 * badge and, when needed, refetches the count.
 */
package com.sollenex.android.stock.stockselector.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.widget.BottomDialog;
import com.sollenex.android.common.widget.StrategyFlowLayout;
import com.sollenex.android.common.widget.wheel.view.WheelLoopView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.adapter.StrategyWheelAdapter;
import com.sollenex.android.stock.model.ScreenerBean;
import com.sollenex.android.stock.model.StrategyRequestData;
import com.sollenex.android.stock.stockselector.IndustrySelectListActivity;
import com.sollenex.android.stock.stockselector.RegionSelectListActivity;
import com.sollenex.android.stock.stockselector.StockSelectorResultActivity;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.Contact;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData;
import com.sollenex.android.stock.stockselector.bean.RegionCityBean;
import com.sollenex.android.stock.stockselector.bean.ScreenerRequest;
import com.sollenex.android.stock.stockselector.util.StrategyDataUtils;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

public class StrategyCreateFragment extends BaseFragment {

    /**
     * Receives one inflated section per category in renderStrategies; it is looked up again in
     * onViewCreated with the same id.
     */
    private LinearLayout contentLayout;
    /**
     * Bottom text that shows the number of selected options followed by the server's match count.
     */
    private TextView resultCountView;
    /**
     * Result button; updateResultBar enables it only while at least one option is selected.
     */
    private TextView resultView;
    /**
     * 每个选项的宽度
     */
    private float columnWidth;
    /**
     * 创建策略规则
     */
    private CreateStrategyData.StrateGyData strategy;
    /**
     * Earlier selection state handed in through the arguments, read once when restoring the
     * selection.
     */
    private CacheStrategyData cacheStrategy;
    private View rootView;
    //用于记录选中的选项
    private LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> selectedOptions = new LinkedList<>();
    /**
     * Filled by restoreCachedSelection and copied once into selectedOptions.
     */
    private LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> cachedSelectedOptions = new LinkedList<>();
    private RelativeLayout bottomLayout;
    /**
     * At most one dialog is kept; showOptionDialog dismisses and replaces any earlier one.
     */
    private BottomDialog bottomDialog;
    /**
     * Sent as the screener category and as the "tab" property of every tracking event.
     */
    private String category = "";
    /**
     * Read from the arguments and forwarded unchanged to the result screen.
     */
    public String strategyId = "";
    public String strategyName = "";

    /**
     * The argument keys written here must match the ones read in onViewCreated exactly, including
     * "categoty" and "strateg_id" as spelled. Changing a key on one side only leaves that value
     * null or empty.
     */
    public static StrategyCreateFragment newInstance(CreateStrategyData.StrateGyData list, CacheStrategyData cacheStrategy, String category, String id, String name) {
        StrategyCreateFragment fragment = new StrategyCreateFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_strategy", list);
        args.putSerializable("extra_cache_strategy", cacheStrategy);
        args.putString("categoty", category);
        args.putString("strateg_id", id);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates the layout and caches views; the data is bound in onViewCreated, once the
     * arguments are read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_strategy, container, false);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
        resultCountView = (TextView) rootView.findViewById(R.id.tv_result_count);
        resultView = (TextView) rootView.findViewById(R.id.tv_result);
        resultView.setOnClickListener(clickListener);
        return rootView;
    }

    /**
     * Order matters here: the cached selection is restored before it is copied into
     * selectedOptions. styledAttributes and columnWidth must be set before renderStrategies,
     * because rendering sizes tiles and calls updateItemCount and updateResultBar, which read
     * them.
     */
    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        strategy = (CreateStrategyData.StrateGyData) getArguments().getSerializable("extra_strategy");
        cacheStrategy = (CacheStrategyData) getArguments().getSerializable("extra_cache_strategy");
        category = getArguments().getString("categoty", "");
        strategyId = getArguments().getString("strateg_id");
        strategyName = getArguments().getString("name");
        // With no categories there is nothing to edit, so the host activity is closed and no views
        // are rendered.
        if (strategy == null || strategy.getList() == null || strategy.getList().size() <= 0) {
            getActivity().finish();
            return;
        }
        // restoreCachedSelection fills cachedSelectedOptions and returns the strategy whose beans
        // are used from here on.
        strategy = StrategyDataUtils.restoreCachedSelection(cachedSelectedOptions, strategy, cacheStrategy);
        selectedOptions.addAll(cachedSelectedOptions);
        // Indexes 0, 1 and 2 of this array are the three attributes in this order; the
        // getResourceId(0..2) calls elsewhere depend on that order.
        styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_blk_level4, R.attr.attr_color_level1, R.attr.attr_color_level2});
        // The 24dp is subtracted as an int, so the division is done in float and truncated only
        // where the width is applied to each tile.
        columnWidth = ((float) DisplayUtils.getScreenWidth(getContext()) - (int) DisplayUtils.dp2px(getContext(), 24)) / 3;
        contentLayout = (LinearLayout) findViewByIdSafe(R.id.ll_content);
        renderStrategies(strategy);
    }


    /**
     * 渲染创建策略：
     * StrateGyData 包含若干个 ListBean（策略分类），每个 ListBean 包含若干个 OptionsBean（分类下的每项策略）
     */
    private void renderStrategies(CreateStrategyData.StrateGyData strategy) {
        // The right-hand badge of each section is tagged with the Integer i; updateItemCount finds
        // it with the same boxed value.
        for (int i = 0; i < strategy.getList().size(); i++) {
            CreateStrategyData.StrateGyData.ListBean listBean = strategy.getList().get(i);
            // rootView is passed only to supply layout params; the item is attached to
            // contentLayout explicitly on the next line.
            View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_strategy_item, (ViewGroup) rootView, false);
            contentLayout.addView(viewItem);
            TextView textTitle = viewItem.findViewById(R.id.tv_title);
            TextView textIcon = viewItem.findViewById(R.id.tv_right);
            textTitle.setText(listBean.getTitle());
            textIcon.setTag(i);
            StrategyFlowLayout flowLayout = viewItem.findViewById(R.id.fl_layout);
            for (int k = 0; k < listBean.getOptions().size(); k++) {
                CreateStrategyData.StrateGyData.ListBean.OptionsBean mData = listBean.getOptions().get(k);
                View viewFlowLayout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_strategy_flowlayout_item, flowLayout, false);
                // Tag such as "2_0" for the first option of the third category. bindOption,
                // updateItemCount and the picker callbacks all parse or look up this exact form.
                String str = i + "_" + k;
                viewFlowLayout.setTag(str);
                RelativeLayout relativeLayout = viewFlowLayout.findViewById(R.id.rl_flow_item);
                XmlCustomLinearLayout customLinearLayout = viewFlowLayout.findViewById(R.id.ll_flow_item);
                // The casts assume the item layout places the outer tile in a LinearLayout and the
                // inner card in a RelativeLayout; any other parent type throws ClassCastException
                // here.
                LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                rp.width = (int) columnWidth;
                relativeLayout.setLayoutParams(rp);
                RelativeLayout.LayoutParams rr = (RelativeLayout.LayoutParams) customLinearLayout.getLayoutParams();
                // The inner card is 10dp narrower than its cell, which leaves the gap between
                // tiles.
                rr.width = (int) (columnWidth - DisplayUtils.dp2px(getContext(), 10));
                customLinearLayout.setLayoutParams(rr);
                // The tile has to be attached before bindOption, which finds it through
                // rootView.findViewWithTag and does nothing if the lookup fails.
                flowLayout.addView(viewFlowLayout);
                //绑定事件
                bindOption(mData, str);
            }
            // Updates the badge once after all of the category's options are bound, so restored
            // selections show their count at once.
            updateItemCount(strategy, i + "");
        }
        // One count request is made after every category has been rendered, not one per option.
        loadResultCount();
    }

    /**
     * Mirrors one bean's state into its tile and into selectedOptions, then installs the click
     * handlers. It runs at first render and again from refreshOption after every change.
     * setOnClickListener replaces the earlier listener, so repeated binding does not stack
     * handlers.
     */
    private void bindOption(final CreateStrategyData.StrateGyData.ListBean.OptionsBean option, final String tag) {
        View viewFlowLayout = rootView.findViewWithTag(tag);
        if (viewFlowLayout == null) {
            return;
        }
        XmlCustomLinearLayout customLinearLayout = viewFlowLayout.findViewById(R.id.ll_flow_item);
        TextView tvTitle = viewFlowLayout.findViewById(R.id.tv_flow_title);
        TextView tvDes = viewFlowLayout.findViewById(R.id.tv_flow_des);
        RelativeLayout closeLayout = viewFlowLayout.findViewById(R.id.rl_flow_close);
        tvTitle.setText(option.getTitle());
        if (!option.isHasSelected()) {
            option.setHasSelected(false);
            // LinkedList.contains and remove compare with equals, so the list holds at most one
            // entry per bean.
            if (selectedOptions.contains(option)) {
                selectedOptions.remove(option);
            }
            closeLayout.setVisibility(View.GONE);
            tvDes.setVisibility(View.GONE);
            tvTitle.setTextColor(ResourceUtils.resolveThemeColor(R.attr.attr_blk_level1, getContext().getTheme()));
            customLinearLayout.setDefaultBackgroundColor(ResourceUtils.resolveThemeColor(R.attr.attr_event_filter, getContext().getTheme()));
        } else {
            option.setHasSelected(true);
            if (!selectedOptions.contains(option)) {
                selectedOptions.add(option);
            }
            closeLayout.setVisibility(View.VISIBLE);
            // The second line, which holds the chosen sub-option text, is shown only when that
            // text is non-empty.
            if (TextUtils.isEmpty(option.getSubOptionDesc())) {
                tvDes.setVisibility(View.GONE);
            } else {
                tvDes.setVisibility(View.VISIBLE);
            }
            tvDes.setText(option.getSubOptionDesc());
            tvTitle.setTextColor(Color.WHITE);
            customLinearLayout.setDefaultBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
        }
        viewFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event is sent on every tap, before the branch below decides what
                // the tap does.
                trackOptionSelected(option.getTitle());
                /**
                 * 点击弹出 dialog。如果规则经过修改，需要置bean的isHasSelected 为true
                 * level = 0, 无 ，不需要dialog直接选中
                 * level=1, 1级菜单
                 * level=2, 2级菜单
                 * level=3, 地区已经行业
                 */
                if (option.getSubOptionsType() == 1 || option.getSubOptionsType() == 2) {
                    showOptionDialog(option, tag);
                } else if (option.getSubOptionsType() == 3) {
                    //行业板块 跳转另一个界面
                    if (option.getRequestKey().equals("industry_code")) {
                        // Codes of the currently picked industries are concatenated and handed to
                        // the picker as its preselection. The tile tag goes along too, so
                        // onActivityResult can route the answer back to this bean.
                        StringBuilder industriesCodeStr = new StringBuilder();
                        if (option.getIndustriesArray() != null && option.getIndustriesArray().size() > 0) {
                            for (Contact contact : option.getIndustriesArray()) {
                                industriesCodeStr.append(contact.getEncode());
                            }
                        }
                        Intent intent = IndustrySelectListActivity.newIntent(getContext(), tag, category, industriesCodeStr.toString());
                        // Request code 10 is matched in onActivityResult and handled by
                        // onIndustriesPicked.
                        startActivityForResult(intent, 10);
                    } else {
                        // Any type-3 option whose request key is not industry_code opens the
                        // region picker instead.
                        StringBuilder areaString = new StringBuilder();
                        if (option.getAreaArray() != null && option.getAreaArray().size() > 0) {
                            for (RegionCityBean mBean : option.getAreaArray()) {
                                areaString.append(mBean.getCode());
                            }
                        }
                        Intent intent = RegionSelectListActivity.newIntent(getContext(), tag, areaString.toString());
                        // Request code 11 is matched in onActivityResult and handled by
                        // onRegionsPicked.
                        startActivityForResult(intent, 11);
                    }
                } else if (option.getSubOptionsType() == 0) {
                    // A type-0 option is turned on with the fixed value 1; e.g. request key "k"
                    // gives "k=1". Tapping an already selected one produces the same string, so
                    // the count is not refetched.
                    option.setHasSelected(true);
                    option.setSubOptionDesc("");
                    Boolean isRefresh = true;
                    String newRequestString = option.getRequestKey() + "=1";
                    if (newRequestString.equals(option.getRequestString())) {
                        isRefresh = false;
                    } else {
                        option.setRequestString(newRequestString);
                    }
                    refreshOption(option, tag, isRefresh);
                    trackOptionChanged(option.getTitle());
                }
            }
        });
        // The close icon clears every piece of sub-option state and deselects the bean.
        // refreshOption then drops it from selectedOptions through bindOption and always refetches
        // the count.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭图标
                resetOption(option);
                trackOptionClose(option.getTitle());
                refreshOption(option, tag, true);
            }
        });
    }

    /**
     * Takes the category index from the part of the key before the first "_", so it accepts both
     * "3" and a tile tag like "3_1". It counts the selected options in that category and shows the
     * number on the section badge, or hides the badge at zero.
     */
    public void updateItemCount(CreateStrategyData.StrateGyData strategy, String key) {
        String[] keys = key.split("_");
        if (keys.length <= 0) {
            return;
        }
        int itemIndex = 0;
        // A key whose first part is not a number leaves the badge unchanged.
        try {
            itemIndex = Integer.valueOf(keys[0]);
        } catch (Exception e) {
            return;
        }
        if (strategy == null || strategy.getList() == null || strategy.getList().size() <= 0 || strategy.getList().size() < itemIndex) {
            return;
        }
        CreateStrategyData.StrateGyData.ListBean data = strategy.getList().get(itemIndex);
        int count = 0;
        //更新旁边数字
        if (data.getOptions().size() > 0) {
            // The count comes from the beans' selected flags, not from selectedOptions, so it is
            // correct as soon as a bean's flag is set.
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : data.getOptions()) {
                if (option.isHasSelected()) {
                    count++;
                }
            }
        }
        // Looked up with an Integer tag; the option tiles carry String tags, so they can never
        // match here.
        View viewTag = rootView.findViewWithTag(itemIndex);
        if (viewTag != null && viewTag instanceof TextView) {
            if (count > 0) {
                SpannableStringBuilder finalspanableString = new SpannableStringBuilder();
                SpannableString countStart = createColoredText("", styledAttributes.getResourceId(0, 0));
                // The number is coloured with the primary blue resource; the parts before and
                // after it use the theme colour at index 0.
                SpannableString countAfter = createColoredText(String.valueOf(count), R.color.primary_blue);
                SpannableString countEnd = createColoredText("", styledAttributes.getResourceId(0, 0));
                finalspanableString.append(countStart);
                finalspanableString.append(countAfter);
                finalspanableString.append(countEnd);
                ((TextView) viewTag).setText(finalspanableString);
                viewTag.setVisibility(View.VISIBLE);
            } else {
                viewTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新底部规则数量
     */
    private void updateResultBar(String result) {
        // Defensive reset so the size calls below always have a list.
        if (selectedOptions == null) {
            selectedOptions = new LinkedList<>();
        }
        SpannableStringBuilder finalspanableString = new SpannableStringBuilder();
        SpannableString countStart = createColoredText("", styledAttributes.getResourceId(0, 0));
        // The first number is the local selection count; the server count passed in is shown only
        // when at least one option is selected.
        SpannableString countAfter = createColoredText(String.valueOf(selectedOptions.size()), R.color.primary_blue);
        SpannableString countEnd = createColoredText("", styledAttributes.getResourceId(0, 0));
        SpannableString resultTips = createColoredText(selectedOptions.size() == 0 ? "" : result, R.color.primary_blue);
        SpannableString resultEnd = createColoredText("", styledAttributes.getResourceId(0, 0));
        finalspanableString.append(countStart);
        finalspanableString.append(countAfter);
        finalspanableString.append(countEnd);
        finalspanableString.append(resultTips);
        finalspanableString.append(resultEnd);
        resultCountView.setText(finalspanableString);
        // Without any selection the button uses theme colours 1 and 2 and is disabled, so the
        // result screen cannot be opened with an empty strategy.
        if (selectedOptions.size() > 0) {
            resultView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
            resultView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            resultView.setEnabled(true);
        } else {
            resultView.setBackgroundColor(ContextCompat.getColor(getContext(), styledAttributes.getResourceId(1, 0)));
            resultView.setTextColor(ContextCompat.getColor(getContext(), styledAttributes.getResourceId(2, 0)));
            resultView.setEnabled(false);
        }
    }

    /**
     * Obtained in onViewCreated; it must be set before anything calls updateItemCount or
     * updateResultBar.
     */
    private TypedArray styledAttributes;
    /**
     * The result click turns the selected options into a request string through StrategyDataUtils
     * and opens the result screen with that string and the live selection list.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onViewClick(View v) {
            if (v.getId() == R.id.tv_result) {
                trackResultClick();
                String resultString = StrategyDataUtils.toRequestString(StrategyDataUtils.buildRequestParams(getSelectedOptions()));
                StockSelectorResultActivity.start(getContext(), category, strategyId, strategyName, getSelectedOptions(), resultString);
            }
        }
    };

    /**
     * Puts a bean back to its unselected defaults: industries and description cleared, custom
     * bounds set to "0", picker rows set to 0, and edited and selected flags cleared. It changes
     * no views; callers follow it with refreshOption.
     */
    private void resetOption(CreateStrategyData.StrateGyData.ListBean.OptionsBean data) {
        if (data == null) {
            return;
        }
        data.setIndustriesArray(null);
        data.setSubOptionDesc("");
        data.setRequestString("");
        data.setMaxCustomValue("0");
        data.setMinCustomValue("0");
        data.setPickerSelectedRow1(0);
        data.setPickerSelectedRow2(0);
        data.setHasEditedSubOption(false);
        data.setHasSelected(false);
    }

    /**
     * Only one bottom dialog exists at a time; its content is bound to this bean and tile tag
     * before it is shown.
     */
    public void showOptionDialog(CreateStrategyData.StrateGyData.ListBean.OptionsBean data, String tag) {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
        bottomDialog = new BottomDialog(getActivity(), R.style.BottomSheetEdit);
        View contentView = View.inflate(getContext(), R.layout.strategy_select_dialog, null);
        //绑定事件
        bindDialogViews(contentView, tag, data);
        bottomDialog.setContentView(contentView);
        // The dialog is set non-dismissible, and the confirm and cancel handlers close it through
        // dismissDialog2.
        bottomDialog.setDismissible(false);
        bottomDialog.show();
    }

    /**
     * Wires one option's dialog. It has a level-1 wheel, a level-2 wheel for type 2 only, and a
     * custom min/max pane whose inputs pass through DecimalInputFilter. Confirm writes the chosen
     * request string, description and flags into the bean and calls refreshOption. Cancel and the
     * custom label switch between panes or close the dialog.
     */
    private void bindDialogViews(final View viewDialog, final String tag, CreateStrategyData.StrateGyData.ListBean.OptionsBean optionsBean) {
        final CreateStrategyData.StrateGyData.ListBean.OptionsBean data = optionsBean;
        final TextView confirm = viewDialog.findViewById(R.id.tv_strategy_dialog_ok);
        final TextView cancel = viewDialog.findViewById(R.id.tv_strategy_dialog_cancel);
        final TextView title = viewDialog.findViewById(R.id.tv_strategy_dialog_title);
        final TextView tvCustom = viewDialog.findViewById(R.id.tv_custom_select);
        final LinearLayout pickerViewLayout = viewDialog.findViewById(R.id.ll_strategy_select);
        final LinearLayout customViewLayout = viewDialog.findViewById(R.id.ll_strategy_custom);
        final EditText leftEditText = viewDialog.findViewById(R.id.et_start);
        final EditText rightEditText = viewDialog.findViewById(R.id.et_end);
        final TextView textLeftUnit = viewDialog.findViewById(R.id.tv_unit_start);
        final TextView textRightUnit = viewDialog.findViewById(R.id.tv_unit_end);
        final WheelLoopView pickerView1 = viewDialog.findViewById(R.id.wv_select);
        final WheelLoopView pickerView2 = viewDialog.findViewById(R.id.wv_select_two);
        leftEditText.setFilters(new InputFilter[]{new DecimalInputFilter()});
        rightEditText.setFilters(new InputFilter[]{new DecimalInputFilter()});
        title.setText(data.getTitle());
        textLeftUnit.setText(data.getUnits());
        textRightUnit.setText(data.getUnits());
        //如果已经自定义过选项，默认显示自定义界面
        if (data.isHasEditedSubOption()) {
            pickerViewLayout.setVisibility(View.GONE);
            customViewLayout.setVisibility(View.VISIBLE);
            cancel.setText("");
            // The bounds last entered are refilled so the user edits the previous custom range.
            leftEditText.setText(data.getMinCustomValue());
            rightEditText.setText(data.getMaxCustomValue());
            showKeyboard(getContext(), leftEditText);
        }
        // The wheels open on the rows stored at the last confirm, or row 0 after a reset.
        pickerView1.setCyclic(false);
        pickerView1.setAdapter(new StrategyWheelAdapter(data.getSubOptionsLevel1()));
        pickerView1.setCurrentItem(data.getPickerSelectedRow1());
        // The second wheel is made visible only for two-level options; otherwise it keeps its
        // layout visibility.
        if (data.getSubOptionsType() == 2) {
            pickerView2.setVisibility(View.VISIBLE);
            pickerView2.setCyclic(false);
            pickerView2.setAdapter(new StrategyWheelAdapter(data.getSubOptionsLevel2()));
            pickerView2.setCurrentItem(data.getPickerSelectedRow2());
        }
        if (data.isCanEditSubOptions()) {
            //允许自定义情况
            tvCustom.setVisibility(View.VISIBLE);
        } else {
            tvCustom.setVisibility(View.GONE);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which pane the confirm applies is decided by comparing the cancel label's text,
                // which the pane-switching handlers set.
                Boolean isRefresh = true;
                if (cancel.getText().toString().equals("")) {
                    String valueLeft = leftEditText.getText().toString();
                    String valueRight = rightEditText.getText().toString();
                    // With both bounds filled they are parsed as doubles and the left one must be
                    // smaller; e.g. 3 and 5 pass, while 5 and 5 show a toast and keep the dialog
                    // open. With only one bound filled no comparison is made.
                    if (!TextUtils.isEmpty(valueLeft) && !TextUtils.isEmpty(valueRight)) {
                        try {
                            Double leftValue = Double.valueOf(valueLeft);
                            Double rightValue = Double.valueOf(valueRight);
                            if (leftValue >= rightValue) {
                                ToastUtils.show("\u5de6\u4fa7\u6570\u5b57\u9700\u5c0f\u4e8e\u53f3\u4fa7\u6570\u5b57");
                                return;
                            }
                        } catch (Exception e) {
                            // A bound that cannot be parsed also shows a toast and returns before
                            // anything is saved.
                            if (!TextUtils.isEmpty(valueLeft) || !TextUtils.isEmpty(valueRight)) {
                                ToastUtils.show("");
                                return;
                            }
                        }

                    }
                    // Clearing both boxes of an option that was custom-edited before clears the
                    // option. If it was never custom-edited and both boxes are empty, nothing is
                    // saved and the dialog just closes.
                    boolean isReset = data.isHasEditedSubOption() && TextUtils.isEmpty(valueLeft) && TextUtils.isEmpty(valueRight);
                    if (isReset) {
                        //清空选中数据
                        resetOption(data);
                        refreshOption(data, tag, isRefresh);
                    } else if (!TextUtils.isEmpty(valueLeft) || !TextUtils.isEmpty(valueRight)) {
                        //编辑输入自定义值
                        String optionString = data.getRequestKey();
                        // Description and value come from StrategyDataUtils, built from the raw
                        // bound strings and the unit label. The request string is
                        // requestKey=value, and an unchanged string skips the refetch.
                        String descString = StrategyDataUtils.buildRangeDesc(valueLeft, valueRight, textRightUnit.getText().toString());
                        String removeEqualKey = StrategyDataUtils.buildRangeValue(valueLeft, valueRight, textRightUnit.getText().toString());
                        String lastString = optionString + "=" + removeEqualKey;
                        if (lastString.equals(data.getRequestString())) {
                            isRefresh = false;
                        }
                        trackCustomEdit(data.getTitle());
                        data.setHasEditedSubOption(true);
                        data.setMinCustomValue(valueLeft);
                        data.setMaxCustomValue(valueRight);
                        data.setRequestString(lastString);
                        data.setSubOptionDesc(descString);
                        data.setHasSelected(true);
                        refreshOption(data, tag, isRefresh);
                    }
                } else {
                    //刷新选中的的数据
                    StringBuilder desSb = new StringBuilder();
                    // The level-1 row's child text starts the description. For type 2 the level-2
                    // row's text is appended, and the value is taken from level 2; e.g. children
                    // "A" and "B" give "AB". The request key comes from the level-1 row, not from
                    // the option bean.
                    StrategyRequestData selectedOption = data.getSubOptionsLevel1().get(pickerView1.getCurrentItem());
                    desSb.append(selectedOption.getChildItem());
                    String requestString;
                    if (data.getSubOptionsType() == 2) {
                        StrategyRequestData selectedOption2 = data.getSubOptionsLevel2().get(pickerView2.getCurrentItem());
                        desSb.append(selectedOption2.getChildItem());
                        requestString = selectedOption2.getRequestValue();
                    } else {
                        requestString = selectedOption.getRequestValue();
                    }
                    String descString = desSb.toString();
                    String optionString = selectedOption.getRequestKey();
                    //把编辑的改为无编辑标记
                    data.setHasEditedSubOption(false);
                    //记录滚轴在第几行
                    data.setPickerSelectedRow1(pickerView1.getCurrentItem());
                    // Row 2 is stored for every type, so a type-1 option records the hidden
                    // wheel's current row.
                    data.setPickerSelectedRow2(pickerView2.getCurrentItem());
                    trackOptionChanged(data.getTitle());
                    String lastString = optionString + "=" + requestString;
                    if (lastString.equals(data.getRequestString())) {
                        isRefresh = false;
                    }
                    data.setRequestString(lastString);
                    data.setSubOptionDesc(descString);
                    data.setHasSelected(true);
                    refreshOption(data, tag, isRefresh);
                }
                // Reached by every confirm that passes validation; the validation failures above
                // return early and leave the dialog open.
                dismissDialog2();
            }
        });
        // In the custom pane, cancel goes back to the wheel pane and hides the keyboard instead of
        // closing; in the wheel pane it dismisses the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancel.getText().toString().equals("")) {
                    cancel.setText("");
                    pickerViewLayout.setVisibility(View.VISIBLE);
                    customViewLayout.setVisibility(View.GONE);
                    //隐藏键盘
                    hideKeyboard(getContext(), leftEditText);
                } else {
                    dismissDialog2();
                }
            }
        });

        // Shown only when the option allows custom values; it switches to the custom pane and
        // opens the keyboard on the left box.
        tvCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击编辑，切换样式
                cancel.setText("");
                pickerViewLayout.setVisibility(View.GONE);
                customViewLayout.setVisibility(View.VISIBLE);
                //打开键盘
                showKeyboard(getContext(), leftEditText);
            }
        });
    }

    /**
     * All edits end here. bindOption runs first so selectedOptions is already updated when
     * loadResultCount reads it. Callers pass false only when the bean's request string did not
     * change, which skips the network call.
     */
    private void refreshOption(CreateStrategyData.StrateGyData.ListBean.OptionsBean data, String tag, Boolean isNeedGetResult) {
        bindOption(data, tag);
        updateItemCount(strategy, tag);
        if (isNeedGetResult) {
            loadResultCount();
        }
    }

    /**
     * Dismisses but keeps the reference; the next showOptionDialog dismisses it again and replaces
     * it.
     */
    public void dismissDialog2() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(final Context context, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus is taken at once, but the soft keyboard is requested 100 ms later on the UI
        // worker; the caret is then moved to the end of the existing text.
        ThreadUtils.uiWorker.schedule(new Action0() {
            @Override
            public void call() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                editText.setSelection(editText.getText().length());
            }
        }, 100, TimeUnit.MILLISECONDS);
    }


    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is attempted only while the input method manager reports itself active.
        if (inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Returns the live list itself, so callers that modify it change this fragment's selection
     * state.
     */
    public LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> getSelectedOptions() {
        return selectedOptions;
    }

    /**
     * Allows at most one decimal point in a bound. A point typed into an empty box or after a lone
     * "-" becomes "0." (giving "0." or "-0."), a second point is dropped, and all other input
     * passes unchanged by returning null; e.g. "." typed into "1.5" is discarded.
     */
    public static class DecimalInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            //限制输入一个小数点
            if (source.equals(".") && (dest.toString().length() == 0 || dest.toString().equals("-"))) {
                return "0.";
            }
            if (dest.toString().contains(".") && source.equals(".")) {
                return "";
            }

            return null;
        }
    }

    /**
     * 行业板块选择完毕
     */
    public void onIndustriesPicked(ArrayList<Contact> contacts, String tag) {
        // The tag must have two numeric parts "i_k"; otherwise the picked list is ignored.
        String[] keys = tag.split("_");
        if (keys.length <= 1) {
            return;
        }
        int index1 = 0, index2 = 0;
        try {
            index1 = Integer.valueOf(keys[0]);
            index2 = Integer.valueOf(keys[1]);
        } catch (Exception e) {
            return;
        }
        if (strategy == null || strategy.getList() == null || strategy.getList().size() <= 0 || strategy.getList().size() < index1) {
            return;
        }
        if (strategy.getList().get(index1) == null || strategy.getList().get(index1).getOptions() == null || strategy.getList().get(index1).getOptions().size() < index2) {
            return;
        }
        // Names become the description, and codes are joined with commas into the request value;
        // e.g. codes c1 and c2 give requestKey=c1,c2.
        StringBuilder descSb = new StringBuilder();
        StringBuilder codeSb = new StringBuilder();
        boolean isNotFisrt = false;
        for (Contact data : contacts) {
            if (isNotFisrt) {
                descSb.append("");
                codeSb.append(",");
            }
            descSb.append(data.getName());
            codeSb.append(data.getEncode());
            isNotFisrt = true;
        }
        // The picked list itself is stored on the bean and later read back in bindOption's click
        // handler as the picker's preselection.
        CreateStrategyData.StrateGyData.ListBean.OptionsBean option = strategy.getList().get(index1).getOptions().get(index2);
        option.setIndustriesArray(contacts);
        option.setSubOptionDesc(descSb.toString());
        Boolean isRefresh = true;
        String newRequestString = option.getRequestKey() + "=" + codeSb.toString();
        if (newRequestString.equals(option.getRequestString())) {
            isRefresh = false;
        } else {
            option.setRequestString(newRequestString);
        }
        // An empty description, as from an empty pick, deselects the option, and bindOption then
        // drops it from selectedOptions. The bean keeps its new request string.
        if (TextUtils.isEmpty(descSb)) {
            option.setHasSelected(false);
        } else {
            option.setHasSelected(true);
            trackOptionChanged(option.getTitle());
        }
        refreshOption(option, tag, isRefresh);
    }

    /**
     * 地区板块选择完毕
     */
    public void onRegionsPicked(ArrayList<RegionCityBean> regionCityBeans, String tag) {
        // Same flow as onIndustriesPicked for regions: it checks the "i_k" tag, joins city names
        // into the description and codes into requestKey=c1,c2, stores the list on the bean, and
        // deselects when the description is empty.
        String[] keys = tag.split("_");
        if (keys.length <= 1) {
            return;
        }
        int index1 = 0, index2 = 0;
        try {
            index1 = Integer.valueOf(keys[0]);
            index2 = Integer.valueOf(keys[1]);
        } catch (Exception e) {
            return;
        }
        if (strategy == null || strategy.getList() == null || strategy.getList().size() <= 0 || strategy.getList().size() < index1) {
            return;
        }
        if (strategy.getList().get(index1) == null || strategy.getList().get(index1).getOptions() == null || strategy.getList().get(index1).getOptions().size() < index2) {
            return;
        }
        StringBuilder descSb = new StringBuilder();
        StringBuilder codeSb = new StringBuilder();
        boolean isNotFisrt = false;
        for (RegionCityBean data : regionCityBeans) {
            if (isNotFisrt) {
                descSb.append("");
                codeSb.append(",");
            }
            descSb.append(data.getCity());
            codeSb.append(data.getCode());
            isNotFisrt = true;
        }
        CreateStrategyData.StrateGyData.ListBean.OptionsBean option = strategy.getList().get(index1).getOptions().get(index2);
        option.setAreaArray(regionCityBeans);
        option.setSubOptionDesc(descSb.toString());
        Boolean isRefresh = true;
        String newRequestString = option.getRequestKey() + "=" + codeSb.toString();
        if (newRequestString.equals(option.getRequestString())) {
            isRefresh = false;
        } else {
            option.setRequestString(newRequestString);
        }
        if (TextUtils.isEmpty(descSb)) {
            option.setHasSelected(false);
        } else {
            option.setHasSelected(true);
            trackOptionChanged(option.getTitle());
        }
        refreshOption(option, tag, isRefresh);
    }

    /**
     * Wraps the text in a single foreground-colour span covering its whole length; the colour is
     * resolved from the resource id through getResources.
     */
    private SpannableString createColoredText(String text, int colorID) {
        SpannableString spanableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(colorID));
        spanableString.setSpan(colorSpan, 0, spanableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableString;
    }

    /**
     * Builds a screener request from the category plus one parameter per selected option,
     * splitting its request string at "="; e.g. "k=c1,c2" adds k -> c1,c2. Options with an empty
     * string or no "=" are skipped. The answer is written to the bottom bar.
     */
    private void loadResultCount() {
        final ScreenerRequest request = new ScreenerRequest();
        request.setCategory(category);
        if (getSelectedOptions() != null && getSelectedOptions().size() > 0) {
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : getSelectedOptions()) {
                String requestString = option.getRequestString();
                if (TextUtils.isEmpty(requestString) || !requestString.contains("=")) {
                    continue;
                }
                String[] kv = requestString.split("=");
                request.getParams().put(kv[0], kv[1]);
            }
        }
        ApiManager.getHttpClient().fetchScreener(request, true, new HttpCallback<ScreenerBean>() {
            @Override
            public void onResponse(ScreenerBean response) {
                // A response that arrives after the fragment is detached is dropped, since
                // updateResultBar needs the context and resources.
                if (!isAdded()) {
                    return;
                }
                updateResultBar(String.valueOf(response.getCount()));
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Failures are only logged, so the bottom bar keeps its last count.
                Logger.INSTANCE.d("screen.json" + exception.toString());
            }
        });
    }

    /**
     * Each tracking helper sends a TrackEvent with fixed ids, the current category as "tab" and,
     * except for the result click, the option title as "name".
     */
    private void trackOptionSelected(String optionName) {
        TrackEvent trackEvent = new TrackEvent(2800, 49);
        trackEvent.addProperty("tab", category);
        trackEvent.addProperty("name", optionName);
        EventTracker.track(trackEvent);
    }

    /**
     * Sent from the close icon handler.
     */
    private void trackOptionClose(String optionName) {
        TrackEvent trackEvent = new TrackEvent(2800, 50);
        trackEvent.addProperty("tab", category);
        trackEvent.addProperty("name", optionName);
        EventTracker.track(trackEvent);
    }

    /**
     * Sent when a selection actually changes: by the type-0 tap, by the wheel confirm and by
     * non-empty picker results.
     */
    private void trackOptionChanged(String optionName) {
        TrackEvent trackEvent = new TrackEvent(2800, 51);
        trackEvent.addProperty("tab", category);
        trackEvent.addProperty("name", optionName);
        EventTracker.track(trackEvent);
    }

    /**
     * Sent only when a custom range is saved from the dialog.
     */
    private void trackCustomEdit(String optionName) {
        TrackEvent trackEvent = new TrackEvent(2800, 52);
        trackEvent.addProperty("tab", category);
        trackEvent.addProperty("name", optionName);
        EventTracker.track(trackEvent);
    }

    /**
     * Sent when the result button is tapped, before the result screen opens.
     */
    private void trackResultClick() {
        TrackEvent trackEvent = new TrackEvent(2800, 53);
        trackEvent.addProperty("tab", category);
        EventTracker.track(trackEvent);
    }


    /**
     * Cancelled or failed picker results are ignored. Code 10 expects a "contacts" extra and code
     * 11 a "region" extra, and each reads the tile tag back from the "tag" extra so the answer
     * reaches the right bean.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10) {
            //行业选择结束回调
            if (data != null && data.hasExtra("contacts")) {
                ArrayList<Contact> selectedContact = (ArrayList<Contact>) data.getSerializableExtra("contacts");
                onIndustriesPicked(selectedContact, data.getStringExtra("tag"));
            }
        } else if (requestCode == 11) {
            if (data != null && data.hasExtra("region")) {
                ArrayList<RegionCityBean> regionCityBeans = (ArrayList<RegionCityBean>) data.getSerializableExtra("region");
                onRegionsPicked(regionCityBeans, data.getStringExtra("tag"));
            }
        }
    }
}

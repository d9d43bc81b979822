/*
 * Shows the content of an empty portfolio tab: a holdings message, an empty-state panel with
 * shortcut links, or six recommended stocks or funds that the user can select and add in one
 * request. updateEmptyState chooses the panel from the category, whether a user id is present and
 * the portfolio id, all read from the fragment arguments. Stock recommendations come from the HTTP
 * client and fund recommendations from FundApi. Both fill the parallel row-indexed lists
 * stockSymbols and stockNames, which the row, select and add handlers read. Live percentages
 * arrive through the inherited getSymbols and onQuotesUpdated hooks, and the flags initialLoad and
 * wasPaused decide when onCreateView, onResume and stopUpdates reload the data.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.h5.FundApi;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.cube.CubeTopListActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stock.event.IntValueHolder;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioRecommendFund;
import com.sollenex.android.stock.model.PortfolioRecommendStock;
import com.sollenex.android.stock.ui.PortfolioLinkHelper;
import com.sollenex.android.stock.view.ColorLinkSpan;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout has exactly six fixed recommendation rows, so every handler indexes positions 0 to 5.
 * getSymbols and onQuotesUpdated are overridden to feed and consume the parent's quote
 * subscription.
 */
public class PortfolioRecommendFragment extends QuoteSubscriptionFragment {
    private LinearLayout recommendStocksLayout;
    private RelativeLayout recommendStockOneLayout, recommendStockTwoLayout, recommendStockThreeLayout, recommendStockFourLayout;
    private RelativeLayout recommendStockFiveLayout, recommendStockSixLayout;
    private ImageView flagImage, selectIconOne, selectIconTwo, selectIconThree, selectIconFour, selectIconFive, selectIconSix;
    private TextView recommendNameOne, recommendPercentOne, recommendReasonOne, recommendThisYearOne, jumpToSearch, addToPortfolioButton;
    private TextView recommendNameTwo, recommendPercentTwo, recommendReasonTwo, recommendThisYearTwo;
    private TextView recommendNameThree, recommendPercentThree, recommendReasonThree, recommendThisYearThree;
    private TextView recommendNameFour, recommendPercentFour, recommendReasonFour, recommendThisYearFour;
    private TextView recommendNameFive, recommendPercentFive, recommendReasonFive, recommendThisYearFive;
    private TextView recommendNameSix, recommendPercentSix, recommendReasonSix, recommendThisYearSix;
    private TextView recommendTipsText, recommendContentResource, emptyTipsAttention, emptyImportText, emptyCheckText;
    private TextView emptyTipsAttention2;
    private ImageView emptyImage;
    private LinearLayout emptyLayout, selectLayoutOne, selectLayoutTwo, selectLayoutThree, selectLayoutFour, selectLayoutFive, selectLayoutSix;
    private LinearLayout holdingsLayout;
    private TextView emptyDescText;
    private View rootView;
    /**
     * Mirrors whether at least one of the six select icons is selected. onAddStocksClick does
     * nothing while it is false.
     */
    boolean selectionEnabled = true;
    /**
     * Parallel lists indexed by row position 0 to 5. They stay null until the first load, and the
     * load methods replace them with empty lists before the request is sent.
     */
    private ArrayList<String> stockSymbols, stockNames;
    /**
     * Percent views in the order they were added. onQuotesUpdated uses entry j for the symbol at
     * stockSymbols index j, so the rows must be added one to six.
     */
    private ArrayList<TextView> stockPercentViews = new ArrayList<>();
    /**
     * Symbols of the current stock recommendations whose type is not a fund. These are the symbols
     * handed to the quote subscription.
     */
    private ArrayList<String> nonFundSymbols = new ArrayList<>();
    /**
     * Symbol lists kept per tab, for portfolio ids -1, -5 and -6. getSymbols swaps them back into
     * nonFundSymbols.
     */
    private ArrayList<String> symbolsForAll = new ArrayList<>();
    private ArrayList<String> symbolsForShenShen = new ArrayList<>();
    private ArrayList<String> symbolsForUs = new ArrayList<>();
    /**
     * Category 1, 2 or 3, as read from the arguments. It selects both the panel and the tracking
     * event codes.
     */
    private int category;
    private long userId;
    private Portfolio portfolio;
    /**
     * When true, the next load request is allowed and updateRecommendHeader resets all six rows to
     * selected. It is set by onCreateView, stopUpdates and the reload path of onResume.
     */
    private boolean initialLoad = true;
    /**
     * Set in onPause and cleared only when onResume takes the reload path. Until then, every
     * resume keeps checking shouldReloadRecommend.
     */
    private boolean wasPaused = false;
    /**
     * Last loaded recommendations, kept so that onResume can render them again without a new
     * request.
     */
    private ArrayList<PortfolioRecommendFund> fundRecommendList;
    private ArrayList<PortfolioRecommendStock> stockRecommendList;

    /**
     * Puts category, user id and portfolio into the argument bundle, which Android keeps when it
     * recreates the fragment. readArguments restores them under the same keys.
     */
    public static PortfolioRecommendFragment newInstance(int category, long userId, Portfolio portfolio) {
        PortfolioRecommendFragment fragment = new PortfolioRecommendFragment();
        Bundle args = new Bundle();
        args.putInt("arg_category", category);
        args.putLong("arg_user_id", userId);
        args.putParcelable("arg_portfolio", portfolio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before onCreateView, so category, userId and portfolio are set by the
        // time updateEmptyState reads them.
        readArguments();
    }

    private void readArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            // Missing arguments fall back to category 1 and user id -1. A user id of -1 counts as
            // no user in isNoUser. portfolio stays null, but updateEmptyState calls
            // portfolio.getId() unguarded, so callers must supply one.
            category = arg.getInt("arg_category", 1);
            userId = arg.getLong("arg_user_id", -1);
            portfolio = arg.getParcelable("arg_portfolio");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recommend_view_for_portfolio_tab, container, false);
        // A freshly inflated view has no data bound to it, so initialLoad is reset to let
        // loadStockRecommend and loadFundRecommend issue their requests again.
        initialLoad = true;
        initViews();
        return rootView;
    }

    private void initViews() {
        recommendStocksLayout = rootView.findViewById(R.id.portfolio_recommend_stocks);
        flagImage = rootView.findViewById(R.id.portfolio_recommend_flag);
        recommendTipsText = rootView.findViewById(R.id.portfolio_recommend_tips);
        recommendContentResource = rootView.findViewById(R.id.portfolio_recommend_content_resource);
        emptyLayout = rootView.findViewById(R.id.portfolio_and_cube_empty);
        emptyTipsAttention = rootView.findViewById(R.id.portfolio_tips_for_attention);
        emptyTipsAttention2 = rootView.findViewById(R.id.portfolio_tips_for_attention_2);
        emptyImage = rootView.findViewById(R.id.portfolio_empty_image);
        emptyImportText = rootView.findViewById(R.id.portfolio_empty_import);
        emptyCheckText = rootView.findViewById(R.id.portfolio_empty_tv_check);
        holdingsLayout = rootView.findViewById(R.id.portfolio_my_holdings);
        emptyDescText = rootView.findViewById(R.id.portfolio_empty_desc);
        // bindViews must run before updateEmptyState, because updateEmptyState reaches
        // updateRecommendHeader and bindHeaderClick, which use addToPortfolioButton, jumpToSearch
        // and the select icons found there.
        bindViews();
        updateEmptyState();
    }

    // category: 1 stocks, 2 funds, 3 cubes
    private void updateEmptyState() {
        if (category == 1) {
            // This test runs before the id checks below, so any user id above 0 always gets the
            // holdings panel. For example, userId 42 with id -5 gets holdings, while userId -1
            // with id -5 gets the recommendation panel with a flag.
            if (portfolio.getId() == -4 || !isNoUser()) {
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                holdingsLayout.setVisibility(View.VISIBLE);
                // Math.max keeps the span start non-negative when the text is shorter than four
                // characters. The span's click routes to onPerformanceClick.
                SpannableString ss = new SpannableString("");
                ss.setSpan(new ColorLinkSpan("",
                        this::onPerformanceClick), Math.max(0, ss.length() - 4), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                emptyDescText.setText("");
                emptyDescText.append(ss);
                emptyDescText.setMovementMethod(LinkMovementMethod.getInstance());
                // For a present user, this replaces the linked text with a plain fixed message.
                // The span text set above only remains for id -4 when there is no user.
                if (!isNoUser())
                    emptyDescText.setText("\u8be5\u5206\u7ec4\u6682\u65e0\u80a1\u7968");
            } else if (portfolio.getId() == -1) {
                // hideLayouts hides all three panels first, so exactly one of them ends up
                // visible. The flag image is hidden for this tab.
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                recommendStocksLayout.setVisibility(View.VISIBLE);
                flagImage.setVisibility(View.GONE);
                recommendTipsText.setText("");
                updateRecommendHeader(recommendContentResource);
                // The stock recommendation request is the same for ids -1, -5, -7 and -6. Only the
                // flag and the per-tab symbol list differ between them.
                loadStockRecommend("");
                bindHeaderClick(jumpToSearch);
            } else if (portfolio.getId() == -5) {
                // showRecommendLayout shows the recommendation layout and the flag, and hides the
                // empty and holdings layouts.
                showRecommendLayout(recommendStocksLayout, flagImage, emptyLayout, holdingsLayout);
                flagImage.setImageResource(R.drawable.flag_of_hushen);
                recommendTipsText.setText("");
                updateRecommendHeader(recommendContentResource);
                loadStockRecommend("");
                bindHeaderClick(jumpToSearch);
            } else if (portfolio.getId() == -7) {
                // Unlike ids -1, -5 and -6, id -7 has no per-tab symbol list in showStockRecommend
                // or getSymbols. It therefore subscribes to whatever nonFundSymbols currently
                // holds.
                showRecommendLayout(recommendStocksLayout, flagImage, emptyLayout, holdingsLayout);
                flagImage.setImageResource(R.drawable.flag_of_hongkong);
                recommendTipsText.setText("");
                updateRecommendHeader(recommendContentResource);
                loadStockRecommend("");
                bindHeaderClick(jumpToSearch);
            } else if (portfolio.getId() == -6) {
                showRecommendLayout(recommendStocksLayout, flagImage, emptyLayout, holdingsLayout);
                flagImage.setImageResource(R.drawable.flag_of_us);
                recommendTipsText.setText("");
                updateRecommendHeader(recommendContentResource);
                loadStockRecommend("");
                bindHeaderClick(jumpToSearch);
            } else {
                // Any other stock portfolio id without a user shows the empty panel. There, the
                // image opens search or the add-item screen, and the import and check links are
                // hidden.
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTipsAttention.setText(R.string.tips_for_stock2);
                emptyTipsAttention2.setVisibility(View.INVISIBLE);
                emptyImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
                emptyImage.setOnClickListener(v -> onAddStockClick(v));
                emptyImportText.setVisibility(View.GONE);
                emptyCheckText.setVisibility(View.GONE);
            }
        } else if (category == 3) {
            // Id -24 is tested before the user check, so it shows its own message even for a
            // present user.
            if (portfolio.getId() == -24) {
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                holdingsLayout.setVisibility(View.VISIBLE);
                emptyDescText.setText(R.string.empty_desc_no_my_cube);
            } else if (!isNoUser()) {
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                holdingsLayout.setVisibility(View.VISIBLE);
                emptyDescText.setText("\u8be5\u5206\u7ec4\u6682\u65e0\u7ec4\u5408");
            } else {
                // When there is no user and the cube tab has no special id, the empty panel shows
                // two links: one to the top list and one to the route from onWhatIsCubeClick.
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTipsAttention.setText(R.string.tips_for_cube);
                emptyTipsAttention2.setText(R.string.tips_for_cube2);
                emptyImage.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_blank_cube, getActivity()));
                emptyImportText.setText(R.string.empty_tip_to_top_list);
                emptyImportText.setOnClickListener(v -> onTopListClick(v));
                emptyCheckText.setText(R.string.what_is_cube);
                emptyCheckText.setOnClickListener(v -> onWhatIsCubeClick(v));
            }
        } else if (category == 2) {
            // Here the user check comes first, so with a present user the fund ids -110 and -17
            // never reach the recommendation branch.
            if (!isNoUser()) {
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                holdingsLayout.setVisibility(View.VISIBLE);
                emptyDescText.setText("\u8be5\u5206\u7ec4\u6682\u65e0\u57fa\u91d1");
            } else if (portfolio.getId() == -110 || portfolio.getId() == -17) {
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                recommendStocksLayout.setVisibility(View.VISIBLE);
                flagImage.setVisibility(View.GONE);
                updateRecommendHeader(recommendContentResource);
                recommendTipsText.setText("");
                // Funds use FundApi instead of the stock request. updateRecommendHeader, called
                // just above, has already shown the this-year labels because the category is not
                // 1.
                loadFundRecommend();
                bindHeaderClick(jumpToSearch);
            } else {
                hideLayouts(recommendStocksLayout, emptyLayout, holdingsLayout);
                emptyLayout.setVisibility(View.VISIBLE);
                // Id -16 shows the check link with its own text and tip. Every other id sets a
                // different text but hides the link.
                if (portfolio != null && portfolio.getId() == -16) {
                    emptyCheckText.setText(R.string.empty_desc_no_private_fund_more);
                    emptyCheckText.setVisibility(View.VISIBLE);
                    emptyTipsAttention2.setText(R.string.empty_desc_no_fund3);
                } else {
                    emptyCheckText.setText(R.string.empty_desc_no_fund_more);
                    emptyCheckText.setVisibility(View.GONE);
                    emptyTipsAttention2.setText(R.string.empty_desc_no_fund4);
                }
                emptyTipsAttention.setVisibility(View.GONE);
                emptyTipsAttention2.setVisibility(View.VISIBLE);
                emptyImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.blank_stock));
                emptyImage.setOnClickListener(v -> onSearchClick(v));
                emptyImportText.setVisibility(View.GONE);
                // The check link delegates to PortfolioLinkHelper with the current portfolio. It
                // is only reachable for id -16, where it is made visible.
                emptyCheckText.setOnClickListener(v -> onPortfolioClick(v));
            }
        }
    }

    private void onPerformanceClick(View v) {
        // Opens the path built by UrlBuilder through UrlRouter, in the hosting activity.
        UrlRouter.open(UrlBuilder.buildUrl("/performance"), getActivity());
    }

    private void onAddStockClick(View v) {
        // When there is no portfolio or its type is -1, the general search screen opens with a
        // pop-in animation. Otherwise the add-item screen opens, carrying the category and the
        // portfolio.
        if (portfolio == null || portfolio.getType() == -1) {
            Intent averageIntent = new Intent(getContext(), USearchActivity.class);
            startActivityWithAnimation(averageIntent, R.anim.pop_in, R.anim.default_fade_out);
        } else {
            Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
            intent.putExtra("extra_category", category);
            intent.putExtra("extra_portfolio", portfolio);
            startActivity(intent);
        }
        // Tracking runs after either navigation branch, so every click on the empty image is
        // counted once.
        EventTracker.track(new TrackEvent(1200, 18));
    }

    private void onTopListClick(View v) {
        Intent intent = new Intent(getContext(), CubeTopListActivity.class);
        // Starts the activity through the context rather than the fragment, so no result or
        // fragment animation is involved.
        getContext().startActivity(intent);
        EventTracker.track(new TrackEvent(1400, 11));
    }

    private void onWhatIsCubeClick(View v) {
        UrlRouter.open(UrlBuilder.buildUrl(""), getContext());
    }

    private void onSearchClick(View v) {
        // Uses the same navigation choice as onAddStockClick, but records no tracking event.
        if (portfolio == null || portfolio.getType() == -1) {
            Intent averageIntent = new Intent(getContext(), USearchActivity.class);
            startActivityWithAnimation(averageIntent, R.anim.pop_in, R.anim.default_fade_out);
        } else {
            Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
            intent.putExtra("extra_category", category);
            intent.putExtra("extra_portfolio", portfolio);
            startActivity(intent);
        }
    }

    private void onPortfolioClick(View v) {
        PortfolioLinkHelper.openLink(portfolio, getContext());
    }


    /**
     * The three panels are mutually exclusive. Callers hide all of them and then make one visible.
     */
    private void hideLayouts(LinearLayout recommendLayout, LinearLayout empty, LinearLayout holdings) {
        empty.setVisibility(View.GONE);
        holdings.setVisibility(View.GONE);
        recommendLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up the button, the jump link and, for each of the six rows, its layout, name,
     * this-year label, percent, reason, select icon and select area.
     */
    private void bindViews() {
        addToPortfolioButton = rootView.findViewById(R.id.add_to_portfolio_stock);
        jumpToSearch = rootView.findViewById(R.id.jump_to_search);
        recommendStockOneLayout = rootView.findViewById(R.id.recommend_stock_one);
        recommendStockTwoLayout = rootView.findViewById(R.id.recommend_stock_two);
        recommendStockThreeLayout = rootView.findViewById(R.id.recommend_stock_three);
        recommendStockFourLayout = rootView.findViewById(R.id.recommend_stock_four);
        recommendStockFiveLayout = rootView.findViewById(R.id.recommend_stock_five);
        recommendStockSixLayout = rootView.findViewById(R.id.recommend_stock_six);
        recommendNameOne = rootView.findViewById(R.id.recommend_name_one);
        recommendThisYearOne = rootView.findViewById(R.id.recommend_this_year_one);
        recommendPercentOne = rootView.findViewById(R.id.recommend_percent_one);
        recommendReasonOne = rootView.findViewById(R.id.recommend_reason_one);
        selectIconOne = rootView.findViewById(R.id.recommend_select_one);
        selectLayoutOne = rootView.findViewById(R.id.recommend_select_ll_one);
        recommendNameTwo = rootView.findViewById(R.id.recommend_name_two);
        recommendThisYearTwo = rootView.findViewById(R.id.recommend_this_year_two);
        recommendPercentTwo = rootView.findViewById(R.id.recommend_percent_two);
        recommendReasonTwo = rootView.findViewById(R.id.recommend_reason_two);
        selectIconTwo = rootView.findViewById(R.id.recommend_select_two);
        selectLayoutTwo = rootView.findViewById(R.id.recommend_select_ll_two);
        recommendNameThree = rootView.findViewById(R.id.recommend_name_three);
        recommendThisYearThree = rootView.findViewById(R.id.recommend_this_year_three);
        recommendPercentThree = rootView.findViewById(R.id.recommend_percent_three);
        recommendReasonThree = rootView.findViewById(R.id.recommend_reason_three);
        selectIconThree = rootView.findViewById(R.id.recommend_select_three);
        selectLayoutThree = rootView.findViewById(R.id.recommend_select_ll_three);
        recommendNameFour = rootView.findViewById(R.id.recommend_name_four);
        recommendThisYearFour = rootView.findViewById(R.id.recommend_this_year_four);
        recommendPercentFour = rootView.findViewById(R.id.recommend_percent_four);
        recommendReasonFour = rootView.findViewById(R.id.recommend_reason_four);
        selectIconFour = rootView.findViewById(R.id.recommend_select_four);
        selectLayoutFour = rootView.findViewById(R.id.recommend_select_ll_four);
        recommendNameFive = rootView.findViewById(R.id.recommend_name_five);
        recommendThisYearFive = rootView.findViewById(R.id.recommend_this_year_five);
        recommendPercentFive = rootView.findViewById(R.id.recommend_percent_five);
        recommendReasonFive = rootView.findViewById(R.id.recommend_reason_five);
        selectIconFive = rootView.findViewById(R.id.recommend_select_five);
        selectLayoutFive = rootView.findViewById(R.id.recommend_select_ll_five);
        recommendNameSix = rootView.findViewById(R.id.recommend_name_six);
        recommendThisYearSix = rootView.findViewById(R.id.recommend_this_year_six);
        recommendPercentSix = rootView.findViewById(R.id.recommend_percent_six);
        recommendReasonSix = rootView.findViewById(R.id.recommend_reason_six);
        selectIconSix = rootView.findViewById(R.id.recommend_select_six);
        selectLayoutSix = rootView.findViewById(R.id.recommend_select_ll_six);
    }

    /**
     * Sets the header texts for the current category and toggles the this-year labels. Category 1
     * hides them through subscribeSymbols; any other category shows them through startUpdates. It
     * then binds the row and select handlers.
     */
    private void updateRecommendHeader(TextView content) {
        if (category == 1) {
            content.setText("\u6570\u636e\u6765\u6e90\u4e8e\u793a\u4f8b\u5343\u4e07\u7528\u6237\u5b9e\u65f6\u5927\u6570\u636e\u5206\u6790");
            addToPortfolioButton.setText("");
            jumpToSearch.setText("\u6dfb\u52a0\u5176\u4ed6\u80a1\u7968");
            subscribeSymbols();
        } else {
            content.setText("\u70ed\u95e8\u57fa\u91d1\u6570\u636e\u6765\u6e90\u4e8e\u793a\u4f8b\u5e73\u53f0");
            addToPortfolioButton.setText("");
            jumpToSearch.setText("\u6dfb\u52a0\u5176\u4ed6\u57fa\u91d1");
            startUpdates();
        }

        // Only on an initial load are all six rows reset to selected, with the add button enabled.
        // On other resumes, the user's previous choices stay as they were.
        if (initialLoad) {
            selectIconOne.setSelected(true);
            selectIconTwo.setSelected(true);
            selectIconThree.setSelected(true);
            selectIconFour.setSelected(true);
            selectIconFive.setSelected(true);
            selectIconSix.setSelected(true);
            selectIconOne.setImageResource(R.drawable.select_confirm_day);
            selectIconTwo.setImageResource(R.drawable.select_confirm_day);
            selectIconThree.setImageResource(R.drawable.select_confirm_day);
            selectIconFour.setImageResource(R.drawable.select_confirm_day);
            selectIconFive.setImageResource(R.drawable.select_confirm_day);
            selectIconSix.setImageResource(R.drawable.select_confirm_day);
            addToPortfolioButton.setBackgroundResource(R.drawable.bg_button_add_stocks);
            selectionEnabled = true;
        }

        // Each row's select area toggles its own icon. setOnClickListener replaces earlier
        // listeners, so repeating these calls still leaves one listener per view.
        bindSelectClicks(selectIconOne, selectLayoutOne);
        bindSelectClicks(selectIconTwo, selectLayoutTwo);
        bindSelectClicks(selectIconThree, selectLayoutThree);
        bindSelectClicks(selectIconFour, selectLayoutFour);
        bindSelectClicks(selectIconFive, selectLayoutFive);
        bindSelectClicks(selectIconSix, selectLayoutSix);
    }

    private void bindSelectClicks(ImageView icon, LinearLayout layout) {
        layout.setOnClickListener(v -> toggleSelect(icon, v));
        // The add button and the six row listeners are rebound on every bindSelectClicks call.
        // Each of these views ends with a single listener.
        addToPortfolioButton.setOnClickListener(v -> onAddStocksClick(v));
        bindStockClick(recommendStockOneLayout, 0);
        bindStockClick(recommendStockTwoLayout, 1);
        bindStockClick(recommendStockThreeLayout, 2);
        bindStockClick(recommendStockFourLayout, 3);
        bindStockClick(recommendStockFiveLayout, 4);
        bindStockClick(recommendStockSixLayout, 5);
    }

    private void toggleSelect(ImageView icon, View v) {
        // Flips the icon's selected state and picks a drawable for the new state. A selected icon
        // uses the same drawable by day and by night; an unselected one has a night variant.
        icon.setSelected(!icon.isSelected());
        if (AppEngine.getInstance().isNightMode()) {
            icon.setImageResource(icon.isSelected() ? R.drawable.select_confirm_day : R.drawable.select_default_night);
        } else {
            icon.setImageResource(icon.isSelected() ? R.drawable.select_confirm_day : R.drawable.select_default_day);
        }
        // The add button is re-evaluated across all six icons after every toggle. For example, if
        // only row three was selected and gets unselected, none remain, so the button turns grey
        // and selectionEnabled becomes false.
        if (selectIconOne.isSelected() || selectIconTwo.isSelected() || selectIconThree.isSelected() ||
                selectIconFour.isSelected() || selectIconFive.isSelected() || selectIconSix.isSelected()) {
            addToPortfolioButton.setBackgroundResource(R.drawable.bg_button_add_stocks);
            selectionEnabled = true;
        } else {
            if (AppEngine.getInstance().isNightMode()) {
                addToPortfolioButton.setBackgroundResource(R.drawable.bg_button_add_stocks_unselected_night);
            } else {
                addToPortfolioButton.setBackgroundResource(R.drawable.bg_button_add_stocks_unselected);
            }
            selectionEnabled = false;
        }
    }

    private void onAddStocksClick(View v) {
        if (!selectionEnabled)
            return;
        ArrayList<String> symbols = new ArrayList<>();
        // The code needs all six symbols, because it indexes positions 0 to 5. Before the data
        // arrives, the list is empty and the click is ignored.
        if (stockSymbols == null || stockSymbols.size() != 6) {
            return;
        }

        // The request keeps row order. For example, with rows one and four selected it sends
        // [stockSymbols[0], stockSymbols[3]] and the tracked count is "2".
        if (selectIconOne.isSelected()) {
            symbols.add(stockSymbols.get(0));
        }
        if (selectIconTwo.isSelected()) {
            symbols.add(stockSymbols.get(1));
        }
        if (selectIconThree.isSelected()) {
            symbols.add(stockSymbols.get(2));
        }
        if (selectIconFour.isSelected()) {
            symbols.add(stockSymbols.get(3));
        }
        if (selectIconFive.isSelected()) {
            symbols.add(stockSymbols.get(4));
        }
        if (selectIconSix.isSelected()) {
            symbols.add(stockSymbols.get(5));
        }

        TrackEvent trackEvent;
        if (category == 1) {
            trackEvent = new TrackEvent(1200, 29);
        } else {
            trackEvent = new TrackEvent(3500, 4);
        }
        // portfolio.getId() is read without a null check, so a portfolio must exist whenever this
        // button is reachable.
        trackEvent.addProperty("tab", String.valueOf(portfolio.getId()));
        trackEvent.addProperty("count", String.valueOf(symbols.size()));
        EventTracker.track(trackEvent);

        // The array has exactly the selection's size, so toArray fills it instead of allocating a
        // new one.
        String[] symbolsArray = new String[symbols.size()];
        ApiManager.peekInstance();
        ApiManager.getHttpClient().addStocksToPortfolio(symbols.toArray(symbolsArray), null, category, new HttpCallback<ApiResult>() {
            @Override
            public void onResponse(ApiResult msg) {
                if (msg.isSuccess()) {
                    // On success, an IntValueHolder carrying the category is posted on the default
                    // EventBus for subscribers of this category. On failure, the server message is
                    // shown.
                    EventBus.getDefault().post(new IntValueHolder(category));
                } else {
                    ToastUtils.showMessage(msg.getMessage());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });

    }

    private void bindStockClick(RelativeLayout relativeLayout, int number) {
        // The row index is captured in the lambda, so each row opens the stock list at its own
        // position.
        relativeLayout.setOnClickListener(v -> onStockClick(number, v));
    }

    private void onStockClick(int position, View v) {
        // Until a load has filled the symbols, tapping a row does nothing.
        if (stockSymbols == null || stockSymbols.size() == 0)
            return;
        ArrayList<Stock> stocks = new ArrayList<>();
        // Builds a Stock for every symbol and then copies names by index. This relies on
        // stockNames never being longer than stockSymbols, which holds because the show methods
        // add one name per symbol.
        for (int i = 0; i < stockSymbols.size(); i++) {
            Stock stock = new Stock();
            stock.setSymbol(stockSymbols.get(i));
            stocks.add(stock);
        }

        for (int i = 0; i < stockNames.size(); i++) {
            stocks.get(i).setName(stockNames.get(i));
        }
        // The whole recommendation list goes to the stock list screen, so the user can page from
        // the tapped row to the others.
        Intent intent = IntentHelper.buildStockListIntent(getContext(), stocks, position);
        intent.putExtra("extra_portfolio", portfolio);
        startActivity(intent);

        TrackEvent trackEvent;
        if (category == 1) {
            trackEvent = new TrackEvent(1200, 30);
        } else {
            trackEvent = new TrackEvent(3500, 5);
        }
        // position comes from the row binding, 0 to 5. It is valid here because a non-empty
        // stockSymbols always has six entries after a show method.
        trackEvent.addProperty("symbol", stockSymbols.get(position));
        EventTracker.track(trackEvent);
    }

    private void bindHeaderClick(TextView jump) {
        // The jump link opens search or the add-item screen through onAddPortfolioClick.
        jump.setOnClickListener(v -> onAddPortfolioClick(v));
    }

    private void onAddPortfolioClick(View v) {
        Intent intent;
        // Uses the same rule as onAddStockClick: no portfolio, or type -1, opens general search.
        // Otherwise the add-item screen opens for this category and portfolio.
        if (portfolio == null || portfolio.getType() == -1) {
            intent = new Intent(getContext(), USearchActivity.class);
            startActivityWithAnimation(intent, R.anim.pop_in, R.anim.default_fade_out);
        } else {
            intent = new Intent(getContext(), AddPortfolioItemActivity.class);
            intent.putExtra("extra_category", category);
            intent.putExtra("extra_portfolio", portfolio);
            startActivity(intent);
        }

        TrackEvent trackEvent;
        if (category == 1) {
            trackEvent = new TrackEvent(1200, 31);
        } else {
            trackEvent = new TrackEvent(3500, 6);
        }
        // Records the tab as the portfolio id. As in onAddStocksClick, the portfolio must not be
        // null at this point.
        trackEvent.addProperty("tab", String.valueOf(portfolio.getId()));
        EventTracker.track(trackEvent);
    }


    private void loadStockRecommend(String address) {
        // Once the symbols exist, a new request is only made while initialLoad is true. This keeps
        // the repeated updateEmptyState calls from refetching.
        if (stockSymbols != null && !initialLoad)
            return;
        initialLoad = false;
        // The lists are replaced before the request, so taps before the response see empty lists
        // and do nothing.
        stockSymbols = new ArrayList<>();
        stockNames = new ArrayList<>();

        ApiManager.getHttpClient().getPortfolioRecommendStocks(address, new HttpCallback<ArrayList<PortfolioRecommendStock>>() {
            @Override
            public void onResponse(ArrayList<PortfolioRecommendStock> result) {
                // Only a response of exactly six items is shown. Any other size, or null, leaves
                // the rows and the cache unchanged.
                if (result == null || result.size() != 6)
                    return;
                stockRecommendList = result;
                showStockRecommend(result);
            }

            // Network errors are ignored, so the rows keep whatever text they had before.
            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });

    }

    private void showStockRecommend(ArrayList<PortfolioRecommendStock> result) {
        // The row writes below use fixed indices 0 to 5, so the result must hold at least six
        // items. loadStockRecommend only passes six-item results, and onResume passes the cached
        // copy of one.
        for (int i = 0; i < result.size(); i++) {
            // The lists are cleared at the start of each pass, so after the loop stockSymbols and
            // stockNames each hold exactly the six current symbols in row order.
            stockSymbols.clear();
            stockNames.clear();
            nonFundSymbols.clear();
            recommendNameOne.setText(result.get(0).getName());
            // A null percent shows "--" in the default color. Otherwise the value is formatted
            // with two decimals and colored by StockColorHelper according to its value.
            recommendPercentOne.setText(result.get(0).getPercent() == null ? "--" : NumberFormatUtil.formatPercent(result.get(0).getPercent(), 2));
            recommendPercentOne.setTextColor(result.get(0).getPercent() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(result.get(0).getPercent()));
            recommendReasonOne.setText(result.get(0).getReason());
            stockSymbols.add(result.get(0).getSymbol());
            stockPercentViews.add(recommendPercentOne);
            // Fund-type items are left out of nonFundSymbols, so only non-fund rows get live
            // quotes. Their percent stays at the value from the response.
            if (!StockTypeUtils.isFund(result.get(0).getType())) {
                nonFundSymbols.add(result.get(0).getSymbol());
            }
            stockNames.add(result.get(0).getName());

            recommendNameTwo.setText(result.get(1).getName());
            recommendPercentTwo.setText(result.get(1).getPercent() == null ? "--" : NumberFormatUtil.formatPercent(result.get(1).getPercent(), 2));
            recommendPercentTwo.setTextColor(result.get(1).getPercent() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(result.get(1).getPercent()));
            recommendReasonTwo.setText(result.get(1).getReason());
            stockSymbols.add(result.get(1).getSymbol());
            stockPercentViews.add(recommendPercentTwo);
            if (!StockTypeUtils.isFund(result.get(1).getType())) {
                nonFundSymbols.add(result.get(1).getSymbol());
            }
            stockNames.add(result.get(1).getName());

            recommendNameThree.setText(result.get(2).getName());
            recommendPercentThree.setText(result.get(2).getPercent() == null ? "--" : NumberFormatUtil.formatPercent(result.get(2).getPercent(), 2));
            recommendPercentThree.setTextColor(result.get(2).getPercent() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(result.get(2).getPercent()));
            recommendReasonThree.setText(result.get(2).getReason());
            stockSymbols.add(result.get(2).getSymbol());
            stockPercentViews.add(recommendPercentThree);
            if (!StockTypeUtils.isFund(result.get(2).getType())) {
                nonFundSymbols.add(result.get(2).getSymbol());
            }
            stockNames.add(result.get(2).getName());

            recommendNameFour.setText(result.get(3).getName());
            recommendPercentFour.setText(result.get(3).getPercent() == null ? "--" : NumberFormatUtil.formatPercent(result.get(3).getPercent(), 2));
            recommendPercentFour.setTextColor(result.get(3).getPercent() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(result.get(3).getPercent()));
            recommendReasonFour.setText(result.get(3).getReason());
            stockSymbols.add(result.get(3).getSymbol());
            stockPercentViews.add(recommendPercentFour);
            if (!StockTypeUtils.isFund(result.get(3).getType())) {
                nonFundSymbols.add(result.get(3).getSymbol());
            }
            stockNames.add(result.get(3).getName());

            recommendNameFive.setText(result.get(4).getName());
            recommendPercentFive.setText(result.get(4).getPercent() == null ? "--" : NumberFormatUtil.formatPercent(result.get(4).getPercent(), 2));
            recommendPercentFive.setTextColor(result.get(4).getPercent() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(result.get(4).getPercent()));
            recommendReasonFive.setText(result.get(4).getReason());
            stockSymbols.add(result.get(4).getSymbol());
            stockPercentViews.add(recommendPercentFive);
            if (!StockTypeUtils.isFund(result.get(4).getType())) {
                nonFundSymbols.add(result.get(4).getSymbol());
            }
            stockNames.add(result.get(4).getName());

            recommendNameSix.setText(result.get(5).getName());
            recommendPercentSix.setText(result.get(5).getPercent() == null ? "--" : NumberFormatUtil.formatPercent(result.get(5).getPercent(), 2));
            recommendPercentSix.setTextColor(result.get(5).getPercent() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(result.get(5).getPercent()));
            recommendReasonSix.setText(result.get(5).getReason());
            stockSymbols.add(result.get(5).getSymbol());
            stockPercentViews.add(recommendPercentSix);
            if (!StockTypeUtils.isFund(result.get(5).getType())) {
                nonFundSymbols.add(result.get(5).getSymbol());
            }
            stockNames.add(result.get(5).getName());

            // Stores the subscription list under the current tab id, so getSymbols returns it for
            // that tab later.
            if (portfolio.getId() == -1) {
                symbolsForAll = nonFundSymbols;
            } else if (portfolio.getId() == -5) {
                symbolsForShenShen = nonFundSymbols;
            } else if (portfolio.getId() == -6) {
                symbolsForUs = nonFundSymbols;
            }
            // Asks the parent to resubscribe, which reads getSymbols, now that nonFundSymbols
            // holds the new symbols.
            refreshSubscription();
        }
    }

    private void loadFundRecommend() {
        // The same guard as in loadStockRecommend: without initialLoad set, an existing list
        // blocks a new request.
        if (stockSymbols != null && !initialLoad) {
            return;
        }
        initialLoad = false;
        stockSymbols = new ArrayList<>();
        stockNames = new ArrayList<>();

        FundApi.request(String.format("/store/hotsale/recommend"), "", null, new FundApi.RequestCallback() {
            @Override
            public void onSuccess(JsonElement response) {
                if (response != null && response.isJsonObject()) {
                    // A fresh list is made before parsing, so if parsing fails part way the list
                    // may be partly filled and nothing is shown.
                    fundRecommendList = new ArrayList<>();
                    try {
                        // The response is converted to text and read with org.json down to
                        // data.items. Each item is then mapped onto PortfolioRecommendFund by
                        // Gson.
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray itemsArray = dataObject.getJSONArray("items");
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject jsonObject1 = new JSONObject(itemsArray.get(i).toString());
                            PortfolioRecommendFund portfolioRecommendFund = new Gson().fromJson(jsonObject1.toString(), PortfolioRecommendFund.class);
                            fundRecommendList.add(portfolioRecommendFund);

                        }
                        // Any exception here is swallowed by the catch below, including
                        // NumberFormatException from a yield that is not numeric in
                        // showFundRecommend.
                        showFundRecommend();

                    } catch (Exception ignored) {
                    }

                }
            }

            @Override
            public void onError() {
                // Only fund loading reports network errors to the user; the stock request stays
                // silent.
                ToastUtils.showMessageRes(R.string.net_error);
            }
        }, this);

    }

    private void showFundRecommend() {
        // Only a result of exactly six funds is rendered. Any other count leaves the rows and the
        // symbol lists as they were.
        if (fundRecommendList.size() == 6) {
            for (int i = 0; i < fundRecommendList.size(); i++) {
                stockSymbols.clear();
                stockNames.clear();
                recommendNameOne.setText(fundRecommendList.get(0).getFd_name());
                // Yields come as strings and go through Double.parseDouble. A null yield shows
                // "--" in the default color, and a yield that cannot be parsed throws
                // NumberFormatException to the caller.
                recommendPercentOne.setText(fundRecommendList.get(0).getYield() == null ? "--" : NumberFormatUtil.formatPercentValue(Double.parseDouble(fundRecommendList.get(0).getYield()), 2));
                recommendPercentOne.setTextColor(fundRecommendList.get(0).getYield() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(Double.parseDouble(fundRecommendList.get(0).getYield())));
                recommendReasonOne.setText(fundRecommendList.get(0).getRecommend());
                // The fund code is turned into text by string concatenation, so stockSymbols holds
                // strings for onStockClick and onAddStocksClick. No fund percent view is added to
                // stockPercentViews here.
                stockSymbols.add(fundRecommendList.get(0).getFd_code() + "");
                stockNames.add(fundRecommendList.get(0).getFd_name());

                recommendNameTwo.setText(fundRecommendList.get(1).getFd_name());
                recommendPercentTwo.setText(fundRecommendList.get(1).getYield() == null ? "--" : NumberFormatUtil.formatPercentValue(Double.parseDouble(fundRecommendList.get(1).getYield()), 2));
                recommendPercentTwo.setTextColor(fundRecommendList.get(1).getYield() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(Double.parseDouble(fundRecommendList.get(1).getYield())));
                recommendReasonTwo.setText(fundRecommendList.get(1).getRecommend());
                stockSymbols.add(fundRecommendList.get(1).getFd_code() + "");
                stockNames.add(fundRecommendList.get(1).getFd_name());

                recommendNameThree.setText(fundRecommendList.get(2).getFd_name());
                recommendPercentThree.setText(fundRecommendList.get(2).getYield() == null ? "--" : NumberFormatUtil.formatPercentValue(Double.parseDouble(fundRecommendList.get(2).getYield()), 2));
                recommendPercentThree.setTextColor(fundRecommendList.get(2).getYield() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(Double.parseDouble(fundRecommendList.get(2).getYield())));
                recommendReasonThree.setText(fundRecommendList.get(2).getRecommend());
                stockSymbols.add(fundRecommendList.get(2).getFd_code() + "");
                stockNames.add(fundRecommendList.get(2).getFd_name());

                recommendNameFour.setText(fundRecommendList.get(3).getFd_name());
                recommendPercentFour.setText(fundRecommendList.get(3).getYield() == null ? "--" : NumberFormatUtil.formatPercentValue(Double.parseDouble(fundRecommendList.get(3).getYield()), 2));
                recommendPercentFour.setTextColor(fundRecommendList.get(3).getYield() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(Double.parseDouble(fundRecommendList.get(3).getYield())));
                recommendReasonFour.setText(fundRecommendList.get(3).getRecommend());
                stockSymbols.add(fundRecommendList.get(3).getFd_code() + "");
                stockNames.add(fundRecommendList.get(3).getFd_name());

                recommendNameFive.setText(fundRecommendList.get(4).getFd_name());
                recommendPercentFive.setText(fundRecommendList.get(4).getYield() == null ? "--" : NumberFormatUtil.formatPercentValue(Double.parseDouble(fundRecommendList.get(4).getYield()), 2));
                recommendPercentFive.setTextColor(fundRecommendList.get(4).getYield() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(Double.parseDouble(fundRecommendList.get(4).getYield())));
                recommendReasonFive.setText(fundRecommendList.get(4).getRecommend());
                stockSymbols.add(fundRecommendList.get(4).getFd_code() + "");
                stockNames.add(fundRecommendList.get(4).getFd_name());

                recommendNameSix.setText(fundRecommendList.get(5).getFd_name());
                recommendPercentSix.setText(fundRecommendList.get(5).getYield() == null ? "--" : NumberFormatUtil.formatPercentValue(Double.parseDouble(fundRecommendList.get(5).getYield()), 2));
                recommendPercentSix.setTextColor(fundRecommendList.get(5).getYield() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(Double.parseDouble(fundRecommendList.get(5).getYield())));
                recommendReasonSix.setText(fundRecommendList.get(5).getRecommend());
                stockSymbols.add(fundRecommendList.get(5).getFd_code() + "");
                stockNames.add(fundRecommendList.get(5).getFd_name());
            }
        }
    }

    /**
     * Call sites pass the recommendation layout first and the empty layout third. The first layout
     * and the flag are shown, the other two hidden.
     */
    private void showRecommendLayout(LinearLayout empty, ImageView flag, LinearLayout yourPosition, LinearLayout holdings) {
        yourPosition.setVisibility(View.GONE);
        holdings.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        flag.setVisibility(View.VISIBLE);
    }


    public void startUpdates() {
        // Called for categories other than 1, these calls make all six this-year labels visible.
        recommendThisYearOne.setVisibility(View.VISIBLE);
        recommendThisYearTwo.setVisibility(View.VISIBLE);
        recommendThisYearThree.setVisibility(View.VISIBLE);
        recommendThisYearFour.setVisibility(View.VISIBLE);
        recommendThisYearFive.setVisibility(View.VISIBLE);
        recommendThisYearSix.setVisibility(View.VISIBLE);
    }

    public void subscribeSymbols() {
        // Called for category 1, these calls hide all six this-year labels.
        recommendThisYearOne.setVisibility(View.GONE);
        recommendThisYearTwo.setVisibility(View.GONE);
        recommendThisYearThree.setVisibility(View.GONE);
        recommendThisYearFour.setVisibility(View.GONE);
        recommendThisYearFive.setVisibility(View.GONE);
        recommendThisYearSix.setVisibility(View.GONE);
    }

    /**
     * Symbols whose quotes are followed for the current portfolio tab.
     */
    @Override
    protected ArrayList<String> getSymbols() {
        // For ids -1, -5 and -6 the saved per-tab list is restored into nonFundSymbols first. Any
        // other id returns nonFundSymbols as it stands.
        if (portfolio.getId() == -1) {
            nonFundSymbols = symbolsForAll;
        } else if (portfolio.getId() == -5) {
            nonFundSymbols = symbolsForShenShen;
        } else if (portfolio.getId() == -6) {
            nonFundSymbols = symbolsForUs;
        }
        return nonFundSymbols;
    }

    @Override
    protected void onQuotesUpdated(List<QuoteUpdate> list) {
        // An empty or null batch returns at once.
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            QuoteSnapshot snapshot = list.get(i);
            // If no recommendations have loaded yet, updates are dropped, because there are no
            // rows to match.
            if (stockSymbols == null || stockSymbols.size() == 0)
                return;
            // Each update is compared against all six symbols by TextUtils.equals, and every
            // matching row's percent view is updated.
            for (int j = 0; j < stockSymbols.size(); j++) {
                if (TextUtils.equals(snapshot.symbol, stockSymbols.get(j))) {
                    // Live values use formatPercentValue with two decimals and the color for their
                    // sign. A null percent falls back to "--" in the default color, as on first
                    // display.
                    stockPercentViews.get(j).setText(snapshot.percent == null ? "--" : NumberFormatUtil.formatPercentValue(snapshot.percent.floatValue(), 2));
                    stockPercentViews.get(j).setTextColor(snapshot.percent == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(snapshot.percent.floatValue()));
                }
            }
        }

    }

    private boolean isNoUser() {
        // Zero and negative ids, including the default -1, count as no user.
        return userId <= 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The full reload only runs after a pause, while attached, and when this category has no
        // cached recommendations. It redoes updateEmptyState with initialLoad set, so the request
        // is issued again.
        if (wasPaused && isAdded() && shouldReloadRecommend()) {
            initialLoad = true;
            updateEmptyState();
            wasPaused = false;
        } else {
            // Otherwise the cached lists are drawn again, funds first. A fund yield that cannot be
            // parsed is ignored, leaving the rows as they were.
            if (fundRecommendList != null && fundRecommendList.size() > 0) {
                try {
                    showFundRecommend();
                } catch (NumberFormatException ignored) {
                }
            } else if (stockRecommendList != null && stockRecommendList.size() > 0)
                showStockRecommend(stockRecommendList);
        }
        // Runs on every resume to restore header texts, label visibility and click bindings. When
        // initialLoad is still true, it also resets all six rows to selected.
        updateRecommendHeader(recommendContentResource);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as paused, so the next onResume considers reloading.
        wasPaused = true;
    }

    public void stopUpdates() {
        // Does nothing while detached. Otherwise it sets initialLoad and rebuilds the panel, which
        // makes the recommendation tabs fetch their data again.
        if (isAdded()) {
            initialLoad = true;
            updateEmptyState();
        }
    }

    private boolean shouldReloadRecommend() {
        // Category 1 reloads when no stock list is cached and category 2 when no fund list is
        // cached. Category 3 never reloads; for example, category 2 with a null fund list returns
        // true.
        if (category == 1) {
            if (stockRecommendList == null || stockRecommendList.size() <= 0)
                return true;
        }
        if (category == 2) {
            if (fundRecommendList == null || fundRecommendList.size() <= 0)
                return true;
        }
        return false;
    }
}

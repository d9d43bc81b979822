/*
 * Shows a stock's concept, industry, company and big-event sections for a StockQuote passed in
 * through the fragment arguments. After the view is built, loadF10Data requests the basic data and
 * parses the concept and industry lists with Gson. It collects their codes into conceptCodes and
 * industryCodes, then calls loadStockPercents for each list, which fills in percentages and only
 * then draws the grids. Each grid shows at most four valid entries until its expand flag is
 * flipped from the expand container. While resumed and shown, a five-second background poll
 * reloads the percentages when the matching market check reports open, and onPause stops it.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.BigEventActivity;
import com.sollenex.android.stock.ConceptListActivity;
import com.sollenex.android.stock.fragment.listener.LoadListener;
import com.sollenex.android.stock.holder.BigEventItemView;
import com.sollenex.android.stock.model.BigEvent;
import com.sollenex.android.stock.model.HSF10Company;
import com.sollenex.android.stock.model.HSF10Concept;
import com.sollenex.android.stock.model.HSF10Industry;
import com.sollenex.android.stock.view.F10CompanyInfoView;
import com.sollenex.android.stock.view.F10GridView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Expects a StockQuote in its arguments, normally set through newInstance. Without it, section
 * visibility, data loading and each poll tick return early.
 */
public class StockF10IndustryFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the quote and onCreate reads it back.
     */
    private static final String ARG_PARAM_STOCK = "arg_param_stock";

    private ViewGroup conceptWrapper;
    private ViewGroup industryWrapper;
    private ViewGroup bigEventWrapper;
    private F10CompanyInfoView companyInfoView;
    private F10GridView conceptGrid;
    private F10GridView industryGrid;
    private TabTitleView industryTitleView;
    private TabTitleView conceptTitleView;
    private TabTitleView bigEventTitleView;
    private ViewGroup bigEventCell;
    private View conceptEmptyView;
    private View industryEmptyView;
    private View bigEventEmptyView;


    private StockQuote stockQuote;
    private View rootView;
    /**
     * Receives onLoadFinished after every percent response or error and after a failed basic
     * request. When it is null, that notification is skipped.
     */
    private LoadListener loadCallback;
    /**
     * Class names read from the basic response and passed to the grids' setData and to the concept
     * list screen. If reading them throws, the previous values stay.
     */
    private String industryClassName;
    private String conceptClassName;
    /**
     * Model lists parsed from the basic response. loadStockPercents writes percentages into these
     * same objects before the grids are redrawn.
     */
    private List<HSF10Concept> concepts;
    private List<HSF10Industry> industries;
    private HSF10Company company;


    /**
     * Handle of the running poll. startPolling cancels it before scheduling a new one.
     */
    private Subscription refreshSubscription;
    /**
     * Codes of the last parsed lists, cleared and refilled on each successful parse. A non-empty
     * list is what makes each poll tick request percentages for that section.
     */
    private ArrayList<String> conceptCodes = new ArrayList<>();
    private ArrayList<String> industryCodes = new ArrayList<>();
    /**
     * Tags passed to setupTitleAction and loadStockPercents to choose which section a call
     * affects. They are compared by value with TextUtils.equals.
     */
    private String TYPE_INDUSTRY_KEY = "TYPE_INDUSTRY";
    private String TYPE_CONCEPT_KEY = "TYPE_CONCEPT";
    private String TYPE_BIG_EVENT_KEY = "TYPE_BIG_EVENT";

    private View conceptExpandContainer;
    private TextView conceptExpandName;
    private ImageView conceptExpandArrow;
    private View industryExpandContainer;
    private TextView industryExpandName;
    private ImageView industryExpandArrow;
    /**
     * Expand state read by filterIndustries and filterConcepts and toggled by the expand
     * containers. It is not reset by a reload, so a refresh keeps the current state.
     */
    private boolean industryExpanded = false;
    private boolean conceptExpanded = false;
    /**
     * Lists longer than this show an expand container. The filter methods compare against the
     * literal 4 rather than this field, so the two must agree.
     */
    private final int maxVisibleCount = 4;

    public StockF10IndustryFragment() {
    }

    public static StockF10IndustryFragment newInstance(StockQuote stockQuote) {
        StockF10IndustryFragment fragment = new StockF10IndustryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the default constructor is used without newInstance, and
        // stockQuote then stays null.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_f10_industry, container, false);
        conceptWrapper = (ViewGroup) rootView.findViewById(R.id.hs_f10_concept_wrapper);
        industryWrapper = (ViewGroup) rootView.findViewById(R.id.hs_f10_industry_wrapper);
        bigEventWrapper = (ViewGroup) rootView.findViewById(R.id.hs_big_event);
        companyInfoView = (F10CompanyInfoView) rootView.findViewById(R.id.hs_f10_company);
        companyInfoView.setStockQuote(stockQuote);

        // Each wrapper includes layouts that reuse the same ids, so lookups are scoped to the
        // wrapper to get that section's own view.
        conceptEmptyView = conceptWrapper.findViewById(R.id.empty_view_for_all);
        industryEmptyView = industryWrapper.findViewById(R.id.empty_view_for_all);
        bigEventEmptyView = bigEventWrapper.findViewById(R.id.empty_view_for_all);

        industryGrid = (F10GridView) industryWrapper.findViewById(R.id.hs_f10_grid);
        conceptGrid = (F10GridView) conceptWrapper.findViewById(R.id.hs_f10_grid);
        bigEventCell = (ViewGroup) bigEventWrapper.findViewById(R.id.big_event_cell);

        // Must run after the wrappers are found. A stock type matching none of the checks keeps
        // the layout's default visibility.
        updateSectionVisibility();

        initTitleViews();
        initExpandViews();
        return rootView;
    }

    /**
     * Shows or hides the big event, industry and concept sections depending on the stock type.
     */
    private void updateSectionVisibility() {
        if (stockQuote == null) {
            return;
        }

        // Big events are only shown for one market type
        if (StockTypeUtils.isEventMarket(stockQuote.type)) {
            bigEventWrapper.setVisibility(View.VISIBLE);
        } else {
            bigEventWrapper.setVisibility(View.GONE);
        }

        // Industry and concept sections, or industry alone, depending on the type
        if (StockTypeUtils.isEventMarket(stockQuote.type) || StockTypeUtils.isConceptMarket(stockQuote.type)) {
            industryWrapper.setVisibility(View.VISIBLE);
            conceptWrapper.setVisibility(View.VISIBLE);
        } else if (StockTypeUtils.isIndustryOnlyMarket(stockQuote.type)) {
            industryWrapper.setVisibility(View.VISIBLE);
            conceptWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The title views must be found before setupTitleAction binds them. Titles are bound once here
     * and rebound later by the show grid methods.
     */
    private void initTitleViews() {
        industryTitleView = (TabTitleView) industryWrapper.findViewById(R.id.hs_f10_title);
        conceptTitleView = (TabTitleView) conceptWrapper.findViewById(R.id.hs_f10_title);
        bigEventTitleView = (TabTitleView) bigEventWrapper.findViewById(R.id.hs_big_event_title);

        setupTitleAction(TYPE_INDUSTRY_KEY);
        setupTitleAction(TYPE_CONCEPT_KEY);
        setupTitleAction(TYPE_BIG_EVENT_KEY);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        // Loading starts here so all views exist before the response callbacks update them.
        loadF10Data();
    }

    /**
     * Keeps exactly one of the empty view and the grid visible; the same pattern is used for
     * concepts and big events below.
     */
    private void setIndustryEmptyVisible(boolean empty) {
        industryEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        industryGrid.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void setConceptEmptyVisible(boolean empty) {
        conceptEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        conceptGrid.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void setBigEventEmptyVisible(boolean empty) {
        bigEventEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        bigEventCell.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    // 初始化概念和行业的展开布局
    private void initExpandViews() {
        // These must be looked up before any response reaches setupConceptExpand or
        // setupIndustryExpand, which is why onCreateView calls this before returning.
        conceptExpandContainer = conceptWrapper.findViewById(R.id.expand_container);
        conceptExpandName = (TextView) conceptWrapper.findViewById(R.id.expand_name);
        conceptExpandArrow = (ImageView) conceptWrapper.findViewById(R.id.expand_arrow);
        industryExpandContainer = industryWrapper.findViewById(R.id.expand_container);
        industryExpandName = (TextView) industryWrapper.findViewById(R.id.expand_name);
        industryExpandArrow = (ImageView) industryWrapper.findViewById(R.id.expand_arrow);
    }

    // 行业展开布局点击事件
    private void setupIndustryExpand(final List<HSF10Industry> industries) {
        if (industries == null || industries.size() <= maxVisibleCount) {
            industryExpandContainer.setVisibility(View.GONE);
            return;
        } else {
            industryExpandName.setText(
                    industryExpanded ? "" : "");
            industryExpandContainer.setVisibility(View.VISIBLE);
        }
        industryExpandContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the redraw because filterIndustries reads the field,
                // not a parameter.
                industryExpanded = !industryExpanded;
                industryExpandArrow.setImageResource(industryExpanded ? R.drawable.blue_arrow_up : R.drawable.blue_arrow_down);
                industryExpandName.setText(industryExpanded ? "" : "");
                showIndustryGrid(industries);
            }
        });
    }

    // 概念展开布局点击事件
    private void setupConceptExpand(final List<HSF10Concept> concepts) {
        if (concepts == null || concepts.size() <= maxVisibleCount) {
            conceptExpandContainer.setVisibility(View.GONE);
            return;
        } else {
            conceptExpandName.setText(conceptExpanded ? "" : "\u66f4\u591a\u6240\u5c5e\u6982\u5ff5");
            conceptExpandContainer.setVisibility(View.VISIBLE);
        }
        conceptExpandContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conceptExpanded = !conceptExpanded;
                conceptExpandArrow.setImageResource(conceptExpanded ? R.drawable.blue_arrow_up : R.drawable.blue_arrow_down);
                conceptExpandName.setText(conceptExpanded ? "" : "\u66f4\u591a\u6240\u5c5e\u6982\u5ff5");
                showConceptGrid(concepts);
            }
        });
    }

    /**
     * Returns early without a quote or symbol. On a non-null response, each non-empty array hides
     * its empty view, is parsed into the model list, has its codes collected and is sent to
     * loadStockPercents. The grids are drawn only after those percentages arrive. A missing or
     * empty array marks its section empty, and a null result empties both sections. Big events are
     * requested separately and only for event-market stocks.
     */
    private void loadF10Data() {
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        // Load basic data (concepts, industries, company)
        final String market = StockTypeUtils.toMarketParam(stockQuote.type);
        ApiManager.peekInstance().getHttpClient().fetchF10Data(stockQuote.symbol, market,
            new ClientCallback<JsonObject>(StockF10IndustryFragment.this) {
                @Override
                public void onResponse(JsonObject result) {
                    if (result != null) {
                        JsonObject dataObject = result.getAsJsonObject("data");
                        JsonArray conceptArray = dataObject.getAsJsonArray("concept");
                        JsonArray industryArray = dataObject.getAsJsonArray("industry");
                        JsonObject companyObject = dataObject.getAsJsonObject("company");

                        // Reading the class names is wrapped so that a failure is logged and
                        // parsing of the lists and company still continues.
                        try {
                            industryClassName = JsonUtils.getString(dataObject, "industry_class");
                            conceptClassName = JsonUtils.getString(dataObject, "concept_class");
                        } catch (Exception ex) {
                            Logger.INSTANCE.logException(ex);
                        }


                        // concepts: empty view, then load percents
                        if (conceptArray != null && conceptArray.size() > 0) {
                            setConceptEmptyVisible(false);
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds HSF10Concept objects rather than untyped maps.
                            Type listType = new TypeToken<List<HSF10Concept>>() {
                            }.getType();
                            concepts = GsonProvider.INSTANCE.getGson().fromJson(conceptArray.toString(), listType);
                            if (concepts != null && concepts.size() > 0) {
                                // Cleared before refilling so repeated loads replace the codes
                                // instead of appending duplicates.
                                conceptCodes.clear();
                                for (HSF10Concept concept : concepts) {
                                    conceptCodes.add(concept.getConceptCode());
                                }
                                loadStockPercents(conceptCodes, TYPE_CONCEPT_KEY);
                            }
                        } else {
                            setConceptEmptyVisible(true);
                        }

                        // industries: empty view, then load percents
                        if (industryArray != null && industryArray.size() > 0) {
                            setIndustryEmptyVisible(false);
                            Type listType = new TypeToken<List<HSF10Industry>>() {
                            }.getType();
                            industries = GsonProvider.INSTANCE.getGson().fromJson(industryArray.toString(), listType);
                            if (industries != null && industries.size() > 0) {
                                industryCodes.clear();
                                for (HSF10Industry industry : industries) {
                                    industryCodes.add(industry.getIndustryCode());
                                }
                                loadStockPercents(industryCodes, TYPE_INDUSTRY_KEY);
                            }
                        } else {
                            setIndustryEmptyVisible(true);
                        }

                        // show company info

                        if (companyObject != null) {
                            Type companyType = new TypeToken<HSF10Company>() {
                            }.getType();
                            // The parsed company is handed to the info view. A response without a
                            // company object leaves the view as it was.
                            company = GsonProvider.INSTANCE.getGson().fromJson(companyObject.toString(), companyType);
                            companyInfoView.setCompanyData(company);
                        }


                    } else {
                        showEmptyState();
                    }
                }

                @Override
                public void onError(SNBFClientException exception) {
                    // A failed basic request still notifies the listener so the caller's loading
                    // state can end, then both sections are shown empty.
                    if (loadCallback != null) {
                        loadCallback.onLoadFinished();
                    }
                    showEmptyState();
                }

            });

        // Load big events
        if (StockTypeUtils.isEventMarket(stockQuote.type)) {
            // Results go to showBigEvents. A failure leaves the big-event section in whatever
            // state it already had.
            ApiManager.getHttpClient().fetchBigEvents(stockQuote.getSymbol(),
                    -1, "single", null, null,
                    1, 1, new ClientCallback<List<BigEvent>>(this) {
                        @Override
                        public void onResponse(List<BigEvent> events) {
                            showBigEvents(events);
                        }

                        @Override
                        public void onError(SNBFClientException exception) {
                        }
                    });
        }
    }

    /**
     * Marks both sections empty and passes null to both expand setups, which hides both expand
     * containers.
     */
    private void showEmptyState() {
        setConceptEmptyVisible(true);
        setIndustryEmptyVisible(true);
        setupIndustryExpand((List<HSF10Industry>) null);
        setupConceptExpand((List<HSF10Concept>) null);
    }

    /**
     * Joins the codes into one symbol parameter and requests percentages in the stock's market.
     * Each returned item's percent is copied onto the model with the matching code, and then the
     * section's expand container and grid are rebuilt once. An empty item list marks only that
     * section empty. A null result or any exception while reading empties both sections. The poll
     * calls this repeatedly with the stored codes.
     */
    private void loadStockPercents(List<String> conceptCodes, final String type) {
        String symbol = NumberFormatUtil.join(conceptCodes, "");
        final String market = StockTypeUtils.toMarketParam(stockQuote.type);
        ApiManager.peekInstance().getHttpClient().fetchQuotePercents(symbol, market,
            new ClientCallback<JsonObject>(StockF10IndustryFragment.this) {
                @Override
                public void onResponse(JsonObject result) {
                    // Anything thrown while reading fields, such as a missing key, is caught here,
                    // shows both sections empty and is logged.
                    try {
                        // Notify the listener that loading finished
                        if (loadCallback != null) {
                            loadCallback.onLoadFinished();
                        }

                        if (result != null) {
                            JsonObject dataObject = result.getAsJsonObject("data");
                            JsonArray itemsArray = dataObject.getAsJsonArray("items");
                            if (itemsArray != null && itemsArray.size() > 0) {
                                for (int i = 0; i < itemsArray.size(); i++) {
                                    JsonObject itemObject = itemsArray.get(i).getAsJsonObject();
                                    double percent = itemObject.get("percent").getAsDouble();
                                    String code = itemObject.get("").getAsString();
                                    if (TextUtils.equals(type, TYPE_CONCEPT_KEY)) {
                                        // A linear scan that stops at the first model with the
                                        // same code. Items whose code matches nothing are ignored.
                                        for (HSF10Concept concept : concepts) {
                                            setConceptEmptyVisible(false);
                                            if (TextUtils.equals(concept.getConceptCode(), code)) {
                                                concept.setConceptPercent(percent);
                                                break;
                                            }
                                        }

                                    } else if (TextUtils.equals(type, TYPE_INDUSTRY_KEY)) {
                                        for (HSF10Industry industry : industries) {
                                            setIndustryEmptyVisible(false);
                                            if (TextUtils.equals(industry.getIndustryCode(), code)) {
                                                industry.setIndustryPercent(percent);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The redraw happens once, after all items are applied, so the
                                // grid never shows a partly updated list.
                                if (TextUtils.equals(type, TYPE_CONCEPT_KEY)) {
                                    setupConceptExpand(concepts);
                                    showConceptGrid(concepts);
                                } else if (TextUtils.equals(type, TYPE_INDUSTRY_KEY)) {
                                    setupIndustryExpand(industries);
                                    showIndustryGrid(industries);
                                }

                            } else {
                                if (TextUtils.equals(type, TYPE_CONCEPT_KEY)) {
                                    setConceptEmptyVisible(true);
                                } else if (TextUtils.equals(type, TYPE_INDUSTRY_KEY)) {
                                    setIndustryEmptyVisible(true);
                                }
                            }
                        } else {
                            showEmptyState();
                        }
                    } catch (Exception e) {
                        showEmptyState();
                        Logger.INSTANCE.logException(e);
                    }
                }

                @Override
                public void onError(SNBFClientException exception) {
                    if (loadCallback != null) {
                        loadCallback.onLoadFinished();
                    }
                    showEmptyState();
                }
            });
    }

    /**
     * Binds one section's title view. The industry title gets no click listener. The concept title
     * opens ConceptListActivity and tracks an event. The big-event title opens BigEventActivity
     * and tracks an event. The show grid methods call this again, replacing the listener each
     * time.
     */
    private void setupTitleAction(String type) {
        if (TextUtils.equals(type, TYPE_INDUSTRY_KEY)) {
            industryTitleView.bind("", "", false, null);

        } else if (TextUtils.equals(type, TYPE_CONCEPT_KEY)) {
            conceptTitleView.bind("", "", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // conceptCodes and conceptClassName are read at click time, so the screen gets
                    // the values from the latest load.
                    ConceptListActivity.start(getContext(), stockQuote, conceptCodes, conceptClassName);
                    TrackEvent event = new TrackEvent(1600, 89);
                    event.addProperty("bar_name", "");
                    EventTracker.track(event);

                }
            });

        } else if (TextUtils.equals(type, TYPE_BIG_EVENT_KEY)) {
            bigEventTitleView.bind("", "", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), BigEventActivity.class);
                    intent.putExtra("extra_symbol", stockQuote.getSymbol());
                    // The flag is true whenever the cell is not VISIBLE, for example after
                    // showBigEvents received no events.
                    intent.putExtra("extra_is_empty", bigEventCell.getVisibility() != View.VISIBLE);
                    startActivity(intent);
                    EventTracker.trackEvent(1600, 116);
                }
            });

        }
    }

    /**
     * For a non-empty list, rebinds the title, filters by name and expand state, and pushes the
     * result to the grid with the class name. If the filter leaves nothing, the grid keeps its
     * previous data. A null or empty list marks the section empty.
     */
    private void showIndustryGrid(List<HSF10Industry> industries) {
        if (industries != null && industries.size() > 0) {
            setupTitleAction(TYPE_INDUSTRY_KEY);
            List<HSF10Industry> filteredIndustries = filterIndustries(industries);
            if (filteredIndustries != null && filteredIndustries.size() > 0) {
                industryGrid.setData(filteredIndustries, industryClassName);
                industryGrid.notifyDataChanged();
            }
        } else {
            setIndustryEmptyVisible(true);
        }
    }

    /**
     * Same flow as showIndustryGrid, using filterConcepts and conceptClassName.
     */
    private void showConceptGrid(List<HSF10Concept> concepts) {
        if (concepts != null && concepts.size() > 0) {
            setupTitleAction(TYPE_CONCEPT_KEY);
            List<HSF10Concept> filteredConcepts = filterConcepts(concepts);
            if (filteredConcepts != null && filteredConcepts.size() > 0) {
                conceptGrid.setData(filteredConcepts, conceptClassName);
                conceptGrid.notifyDataChanged();
            }
        } else {
            setConceptEmptyVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isShown requires the view and all its ancestors to be visible, so a resumed fragment
        // whose view is not on screen does not poll.
        if (rootView != null && rootView.isShown()) {
            startPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here ensures no percent requests are scheduled while the fragment is paused.
        stopPolling();
    }

    // 轮询5s
    public void startPolling() {
        // Cancelling first means repeated calls leave a single active poll.
        stopPolling();
        // The two fives with TimeUnit.SECONDS give a five-second initial delay and a five-second
        // period. Each tick refreshes only when one of the market and type pairs is open, and only
        // for sections whose codes were loaded.
        refreshSubscription = ThreadUtils.BackgroundScheduler.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (stockQuote == null) {
                    return;
                }
                if ((StockTypeUtils.isEventMarketOpen() && StockTypeUtils.isEventMarket(stockQuote.type))
                        || ((StockTypeUtils.isIndustryOnlyMarketOpen() && StockTypeUtils.isIndustryOnlyMarket(stockQuote.type)))
                        || ((StockTypeUtils.isConceptMarketOpen() && StockTypeUtils.isConceptMarket(stockQuote.type)))) {
                    if (conceptCodes != null && conceptCodes.size() > 0) {
                        loadStockPercents(conceptCodes, TYPE_CONCEPT_KEY);
                    }
                    if (industryCodes != null && industryCodes.size() > 0) {
                        loadStockPercents(industryCodes, TYPE_INDUSTRY_KEY);
                    }
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    public void stopPolling() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    /**
     * Returns null for a null or empty list and otherwise keeps only items with a non-empty name.
     * With four or fewer items, all named ones are kept. With more than four, the collapsed state
     * stops at index 4, so the cutoff is by position and not by count. For example, with six items
     * where index 1 has no name, the collapsed result is indices 0, 2 and 3. Expanded, every named
     * item is kept.
     */
    private List<HSF10Industry> filterIndustries(List<HSF10Industry> industries) {
        if (industries == null || industries.size() <= 0) {
            return null;
        }
        List<HSF10Industry> result = new ArrayList<>();
        int totalCount = industries.size();
        for (int i = 0; i < totalCount; i++) {
            HSF10Industry item = industries.get(i);
            boolean isValid = item.getIndustrytName() != null && !TextUtils.isEmpty(item.getIndustrytName());
            if (totalCount <= 4 && isValid) {
                result.add(item);
            } else if (isValid && totalCount > 4) {
                if (!industryExpanded && i >= 4) {
                    break;
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Same rule as filterIndustries, using conceptExpanded and the concept name.
     */
    private List<HSF10Concept> filterConcepts(List<HSF10Concept> concepts) {
        if (concepts == null || concepts.size() <= 0) {
            return null;
        }
        List<HSF10Concept> result = new ArrayList<>();
        int totalCount = concepts.size();
        for (int i = 0; i < totalCount; i++) {
            HSF10Concept item = concepts.get(i);
            boolean isValid = item.getConceptName() != null && !TextUtils.isEmpty(item.getConceptName());
            if (totalCount <= 4 && isValid) {
                result.add(item);
            } else if (isValid && totalCount > 4) {
                if (!conceptExpanded && i >= 4) {
                    break;
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Displays big events in the event section.
     * Shows only the most recent event.
     */
    private void showBigEvents(List<BigEvent> events) {
        // Show only the latest event in collapsed mode
        if (events != null && events.size() > 0) {
            BigEventItemView eventView = new BigEventItemView(bigEventCell);
            eventView.setCollapsed(true);
            eventView.bindWithYear(0, events.get(0), true);
            bigEventCell.setVisibility(View.VISIBLE);
        } else {
            bigEventCell.setVisibility(View.GONE);
        }
        // The empty view is shown for a null or empty list and hidden otherwise, so it always
        // agrees with the cell visibility set above.
        setBigEventEmptyVisible(events == null || events.size() == 0);
    }

    /**
     * Reloads all data and restarts polling. Unlike onResume, it starts polling without checking
     * whether the view is shown.
     */
    public void refresh() {
        loadF10Data();
        stopPolling();
        startPolling();
    }
}

/*
 * Runs an onboarding step that shows recommended users, stocks and cubes in a grid, with every
 * returned item preselected, and follows the chosen ones when the user finishes. The
 * recommendation request waits for two handler messages: message 10, sent once the adapter is
 * attached in onActivityCreated, and message 11, posted 300 ms after a successful handleResult.
 * Whichever of the two arrives second makes submitIfReady send the request. The response callback
 * fills three selection lists, which the adapter's selection callbacks then edit. Tapping complete
 * sends those lists to the server and tells the StepListener to advance, while previous only tells
 * it to go back.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.community.adapter.UserGuideRecommendAdapter;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.RecommendCube;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a UserGuideActivity, because the complete button casts getActivity() to that
 * type for its request callbacks.
 */
public class SuggestedFollowsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Implemented by the host to move between steps; this fragment passes true to both methods in
     * every call it makes.
     */
    public interface StepListener {
        void onComplete(boolean isFromOnboarding);
        void onPrevious(boolean isFromOnboarding);
    }

    private View rootView;
    private GridView gridView;
    private LinearLayout errorLayout;
    private TextView completeView;
    private TextView previousView;
    private UserGuideRecommendAdapter adapter;
    private StepListener stepListener;

    /**
     * Set by message 10 and message 11 in messageHandler; both must be true before submitIfReady
     * sends the request. Neither is ever cleared, so each later successful handleResult sends the
     * request again.
     */
    private boolean initialized = false;
    private boolean delayDone = false;

    /**
     * Selections sent when complete is tapped. The toggle methods check contains first, so each
     * list holds a value at most once. All three lists are reset and refilled with every item of
     * each recommendation response.
     */
    private List<Long> selectedUserIds = new ArrayList();
    private List<String> selectedStockSymbols = new ArrayList();
    private List<String> selectedCubeSymbols = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.INSTANCE.d("onCreateView");
        // Reuses the inflated view when the fragment's view is created again, so the widgets bound
        // in initViews stay the ones on screen and the layout is not inflated twice.
        if (rootView != null) {
            return rootView;
        }
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_suggested_follows, container, false);

        initViews(rootView);
        return rootView;
    }

    /**
     * Binds the grid, the error panel and the two buttons, and routes both clicks to onClick. It
     * must run before onActivityCreated, which uses gridView.
     */
    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gv_recommend);
        errorLayout = (LinearLayout) view.findViewById(R.id.ll_network_error);
        completeView = (TextView) view.findViewById(R.id.tv_complete);
        completeView.setOnClickListener(this);
        previousView = (TextView) view.findViewById(R.id.tv_previous);
        previousView.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.INSTANCE.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        adapter = new UserGuideRecommendAdapter(getActivity());
        // Each callback updates the matching selection list and then calls adapter.refresh() so
        // the grid redraws the new selection state.
        UserGuideRecommendAdapter.SelectionListener listener = new UserGuideRecommendAdapter.SelectionListener() {
            @Override
            public void onUserSelected(long id, boolean isSelect) {
                toggleUser(id, isSelect);
                adapter.refresh();
            }

            @Override
            public void onStockSelected(String id, boolean isSelect) {
                toggleStock(id, isSelect);
                adapter.refresh();
            }

            @Override
            public void onCubeSelected(String id, boolean isSelect) {
                toggleCube(id, isSelect);
                adapter.refresh();
            }
        };
        adapter.setSelectionListener(listener);
        gridView.setAdapter(adapter);

        // Marks view setup as done; the request itself still waits until message 11 from
        // handleResult has also arrived.
        Message msg = messageHandler.obtainMessage(10);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.INSTANCE.d("onResume");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.INSTANCE.d("onHiddenChanged hidden = " + hidden);

    }

    /**
     * Created without a Looper, so it dispatches on the looper of the thread that constructs the
     * fragment. Both readiness flags are set there, and submitIfReady then checks them together.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    initialized = true;
                    submitIfReady();
                    break;
                case 11:
                    delayDone = true;
                    submitIfReady();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * On failure, shows the toast and the error panel at once. On success, posts message 11 300 ms
     * later, so the request goes out no earlier than that delay and only if message 10 has also
     * arrived.
     */
    public void handleResult(boolean isSucceed, SNBFClientException exception) {
        if (!isSucceed) {
            showError(exception);
        } else {
            Message msg = messageHandler.obtainMessage(11);
            messageHandler.sendMessageDelayed(msg, 300);
        }
    }

    // Requests the recommendations only after both message 10 and message 11 have arrived
    public void submitIfReady() {
        if (delayDone && initialized) {
            ApiManager.peekInstance().getHttpClient().submitRecommendations(createRecommendCallback());
        }
    }

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    /**
     * Adds or removes one id while keeping the list free of duplicates. The remove call resolves
     * to remove(Object), because a long argument cannot narrow to the int index overload, so the
     * matching Long value is removed rather than a position.
     */
    private void toggleUser(long id, boolean isSelect) {
        if (isSelect) {
            if (!selectedUserIds.contains(id)) {
                selectedUserIds.add(id);
            }
        } else {
            if (selectedUserIds.contains(id)) {
                selectedUserIds.remove(id);
            }
        }
    }

    /**
     * Same add-or-remove rule as toggleUser, applied to stock symbols compared by equals.
     */
    private void toggleStock(String id, boolean isSelect) {
        if (isSelect) {
            if (!selectedStockSymbols.contains(id)) {
                selectedStockSymbols.add(id);
            }
        } else {
            if (selectedStockSymbols.contains(id)) {
                selectedStockSymbols.remove(id);
            }
        }
    }

    /**
     * Same add-or-remove rule as toggleUser, applied to cube symbols.
     */
    private void toggleCube(String id, boolean isSelect) {
        if (isSelect) {
            if (!selectedCubeSymbols.contains(id)) {
                selectedCubeSymbols.add(id);
            }
        } else {
            if (selectedCubeSymbols.contains(id)) {
                selectedCubeSymbols.remove(id);
            }
        }
    }

    /**
     * Used both for a failed handleResult and for a failed recommendation request; it hides the
     * grid and shows the network error layout in its place.
     */
    private void showError(SNBFClientException e) {
        ToastUtils.showError(e);
        gridView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the callback passed to submitRecommendations. A successful response replaces all
     * selections with the freshly returned items.
     */
    private HttpCallback<JsonObject> createRecommendCallback() {
        return new ClientCallback<JsonObject>(this) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                showError(exception);
            }

            @Override
            public void onResponse(JsonObject response) {
                Logger.INSTANCE.d("response = " + (response != null ? response.toString() : ""));

                // Clears the old selections first, so a repeated request does not keep ids from an
                // earlier response.
                selectedUserIds.clear();
                selectedStockSymbols.clear();
                selectedCubeSymbols.clear();

                // Restores the grid in case an earlier failure had swapped in the error layout.
                gridView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                List<User> users = null;
                List<RecommendStock> stocks = null;
                List<RecommendCube> cubes = null;

                // Each of the three keys is optional. A missing or null key leaves its list null,
                // and that null is passed on to adapter.setData. Every non-null entry is
                // preselected; for example, a response with three users selects all three ids.
                if (!JsonUtils.isNull(response, "users")) {
                    Gson gson = GsonProvider.INSTANCE.get();
                    users = gson.fromJson(response.get("users").getAsJsonArray(), new
                            TypeToken<List<User>>(){}.getType());

                    if (users != null) {
                        for (User user : users) {
                            if (user == null) {
                                continue;
                            }
                            toggleUser(user.getUserId(), true);
                        }
                    }
                }

                if (!JsonUtils.isNull(response, "stocks")) {
                    Gson gson = GsonProvider.INSTANCE.get();
                    stocks = gson.fromJson(response.get("stocks"), new
                            TypeToken<List<RecommendStock>>(){}.getType());
                    if (stocks != null) {
                        for (RecommendStock stock : stocks) {
                            if (stock == null) {
                                continue;
                            }
                            toggleStock(stock.getSymbol(), true);
                        }
                    }
                }

                if (!JsonUtils.isNull(response, "cubes")) {
                    Gson gson = GsonProvider.INSTANCE.get();
                    cubes = gson.fromJson(response.get("cubes"), new
                            TypeToken<List<RecommendCube>>(){}.getType());
                    if (cubes != null) {
                        for (RecommendCube cube : cubes) {
                            // A cube entry needs its nested cube object to supply a symbol.
                            // Entries without one stay in the list given to the adapter but are
                            // not preselected.
                            if (cube == null || cube.getCube() == null) {
                                continue;
                            }
                            toggleCube(cube.getCube().getSymbol(), true);
                        }
                    }
                }
                adapter.setData(users, stocks, cubes);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complete:

                // Each selection list is turned into an array and sent only when it is non-empty,
                // so an empty selection makes no request.
                Long[] followIds = selectedUserIds.toArray(new
                        Long[selectedUserIds.size()]);
                if (followIds != null && followIds.length > 0) {
                    // The outcomes of these requests are only logged or shown as a toast; nothing
                    // here waits for them.
                    ApiManager.peekInstance().getHttpClient().followUsers(followIds, new ClientCallback<ApiResult>((UserGuideActivity)getActivity()){
                        @Override
                        public void onErrorResponse(SNBFClientException exception) {
                            ToastUtils.showError(exception);
                        }
                        @Override
                        public void onResponse(ApiResult response) {
                            Logger.INSTANCE.d("onResponse isSuccess = " + response.isSuccess());
                        }

                    });
                }
                String[] stockIds = selectedStockSymbols.toArray(new String[selectedStockSymbols
                        .size()]);
                if (stockIds != null && stockIds.length > 0) {
                    // Stock symbols and cube symbols go through the same updateStocks call. They
                    // are told apart only by the numeric second argument: 1 here and 3 for cubes.
                    ApiManager.peekInstance().getHttpClient().updateStocks(stockIds, 1,
                            new ClientCallback<ResultBean>((UserGuideActivity)getActivity
                                    ()) {
                        @Override
                        public void onErrorResponse(SNBFClientException exception) {
                            ToastUtils.showError(exception);
                        }

                        @Override
                        public void onResponse(ResultBean response) {
                            Logger.INSTANCE.d("onResponse isSuccess = " + response.isData());
                        }

                    });
                }
                String[] cubeIds = selectedCubeSymbols.toArray(new String[selectedCubeSymbols
                        .size()]);
                if (cubeIds != null && cubeIds.length > 0) {
                    ApiManager.peekInstance().getHttpClient().updateStocks(cubeIds, 3,
                            new ClientCallback<ResultBean>((UserGuideActivity)getActivity()) {
                                @Override
                                public void onErrorResponse(SNBFClientException exception) {
                                    ToastUtils.showError(exception);
                                }

                                @Override
                                public void onResponse(ResultBean response) {
                                    Logger.INSTANCE.d("onResponse isSuccess = " + response.isData());
                                }

                            });
                }
                // Advances to the next step as soon as the requests are started, without waiting
                // for their responses, so any failure surfaces only as a toast.
                if (stepListener != null) {
                    stepListener.onComplete(true);
                }

                EventTracker.track(new TrackEvent(2600, 6));
                break;
            // Goes back without sending any of the current selections.
            case R.id.tv_previous:
                if (stepListener != null) {
                    stepListener.onPrevious(true);
                }
                break;
        }

    }
}

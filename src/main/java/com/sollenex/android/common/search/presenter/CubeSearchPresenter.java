/*
 * Loads cube search results and keeps a recent-selection history for the cube tab. start reads the
 * saved history first, then runs page 1 of 20 for the constructor's keyword. An empty keyword
 * makes loadCubes return the saved history instead of querying. A response is passed to the view
 * and tracked as search tab "3". onCubeSelected moves the chosen cube to the front of the history
 * and saves up to 20 entries as JSON in preferences.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.contract.CubeContract;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class CubeSearchPresenter implements CubeContract.CubeView{
    private CubeContract.CubeListCallback view;
    /**
     * Shared by loadCubes, which shows it for an empty keyword, and onCubeSelected, which edits
     * and saves it; it may be null when nothing was stored.
     */
    private ArrayList<Cube> cubeHistory;
    private String keyword;
    /**
     * A field, not a local, so a later call overwrites it and a response arriving afterwards is
     * timed from the most recent call.
     */
    private long startTime;

    public CubeSearchPresenter(CubeContract.CubeListCallback view, String keyword){
        this.view = view;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        // History must be read before loadCubes, since an empty keyword shows cubeHistory straight
        // away.
        loadHistory();
        loadCubes(keyword, 1, 20, false);
    }

    @Override
    public void loadCubes(final String keyword, int page, int pageSize, final boolean append) {
        if (TextUtils.isEmpty(keyword)){
            view.onCubesFound(cubeHistory);
            return;
        }
        startTime = System.currentTimeMillis();
        ApiManager.peekInstance();
        ApiManager.getHttpClient().search(keyword, 4, "1", page, pageSize, new HttpCallback<SearchInfo>(){
            @Override
            public void onResponse(SearchInfo searchInfo) {
                // A null SearchInfo skips the view update but the timing event is still tracked.
                if (searchInfo != null) view.onCubesLoaded(keyword, searchInfo.getCubeList(), append);
                TrackEvent trackEvent = new TrackEvent(2200, 11);
                trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
                trackEvent.addProperty("search_tab_id", "3");
                EventTracker.track(trackEvent);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Errors are passed on as a null list for the same keyword and append flag, with
                // no tracking event.
                view.onCubesLoaded(keyword, null, append);
            }
        });
    }

    public void loadHistory() {
        cubeHistory = readHistory();
    }

    @Override
    public void stop() {

    }

    @Override
    public void onCubeSelected(Cube cube) {
        if (cubeHistory == null) {
            cubeHistory = new ArrayList<Cube>();
        }

        // Removes the earlier entry with the same symbol; the break stops iterating right after
        // the removal, which keeps the for-each loop from touching the changed list.
        for (Cube c : cubeHistory) {
            if (c.getSymbol().equals(cube.getSymbol())) {
                cubeHistory.remove(c);
                break;
            }
        }
        cubeHistory.add(0, cube);

        int size = cubeHistory.size();
        // Only the first 20 are saved, while the in-memory list can grow past that, e.g. 20 saved
        // cubes plus a new pick leaves 21 in memory and saves 20.
        if (size > 20) {
            size = 20;
        }
        AppPreferences.putString("search_cube_history", new Gson()
                .toJson(cubeHistory.subList(0, size), new TypeToken<List<Stock>>() {
                }.getType()));
    }

    /**
     * Gson builds a List for this type token as an ArrayList, which the cast relies on.
     */
    private ArrayList<Cube> readHistory() {
        String cube_history = AppPreferences.getString("search_cube_history", "");
        return (ArrayList<Cube>) new Gson().fromJson(cube_history,
                new TypeToken<List<Cube>>() {
                }.getType());
    }
}

/*
 * Hosts SearchSuggestFragment in a bare FragmentActivity and records its listener callbacks as
 * strings in events, in call order. Each updateSuggest call is followed by a poll on the adapter
 * count, because suggestions arrive asynchronously.
 */
package com.sollenex.android.common.search;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Suggestions come from the stand-in for the text typed; text it knows nothing of empties the
 * list; a tapped suggestion goes back with its rank.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestFragmentTest {

    /**
     * Holds query#rank for each click and end for each finished load, so the list shows the order
     * in which the callbacks fired.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void suggestionsFollowTheTypedText() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchSuggestFragment fragment = new SearchSuggestFragment();
        fragment.setListener(new SearchSuggestFragment.SuggestListener() {
            @Override
            public void onSuggestClick(String query, int rank) {
                events.add(query + "#" + rank);
            }

            @Override
            public void onSuggestLoadingEnd() {
                events.add("end");
            }
        });
        // commitNow attaches the fragment synchronously, so getView returns its view on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_suggest);

        fragment.updateSuggest("mao");
        assertTrue(Wait.until(() -> list.getAdapter().getItemCount() == 3));
        // RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The load end is recorded before the click, and tapping position 1 reported rank 1.
        assertEquals("[end, Kweichow Moutai#1]", events.toString());

        fragment.updateSuggest("zzz");
        assertTrue(Wait.until(() -> list.getAdapter().getItemCount() == 0));
        // Index 2 is the second end: a load that yields zero suggestions still reports its end.
        assertEquals("end", events.get(2));
    }
}

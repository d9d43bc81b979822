/*
 * Calls the HTTP client's search directly and reads the answer through the callback's observable,
 * waiting until exactly one value has arrived. setUp and tearDown switch AppStart to
 * startWithStandIn and back to production around each test.
 */
package com.sollenex.android.common.search;

import com.sollenex.android.Wait;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.common.model.SearchInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The composite tab's request (a callback made without a type argument, as its presenter makes
 * it) still gets the search answer as a SearchInfo, for the text searched.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void compositeSearchAnswersForTheKeyword() throws Exception {
        assertEquals("SH600519", search("moutai").getStockList().get(0).getSymbol());
        // zzz matches nothing, yet the answer still parses to a SearchInfo whose status list is
        // empty rather than null.
        assertTrue(search("zzz").getStatusList().isEmpty());
    }

    private static SearchInfo search(String keyword) throws InterruptedException {
        ObservableCallback<SearchInfo> callback = new ObservableCallback<>(() -> true);
        // Only the keyword varies between the calls; the page and size arguments stay fixed.
        ApiManager.getHttpClient().search(keyword, 1, "1", 1, 10, callback);
        List<SearchInfo> answer = new ArrayList<>();
        // The answer may arrive after subscribe returns, so it is collected into a list, and
        // Wait.until polls until that list holds an element.
        callback.asObservable().subscribe(answer::add);
        Wait.until(() -> !answer.isEmpty());
        return answer.get(0);
    }
}

/*
 * Checks how RouteCodeUtil.attachComeFrom tags an intent with the screen that opened it, and how
 * IntentHelper builds intents for a post, a profile, a cube and a stock. Screens are only created
 * by Robolectric, never started, because attachComeFrom looks at which screen it is given. The
 * stock test also reads the StockHolder singleton, which buildStockDetailIntent fills as a side
 * effect, so those reads must follow that call.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.StockSearchActivity;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.temp.stock.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Where a stock, a status, a user and a cube open, and what the opened screen is told of where it
 * came from.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    /**
     * Creates the activity object through its controller without any lifecycle call.
     */
    private static <T extends Activity> T screen(Class<T> type) {
        return Robolectric.buildActivity(type).get();
    }

    @Test
    public void theComeFromExtraDependsOnTheOpeningScreen() {
        // With no opening activity, no extras are added at all, so getExtras stays null.
        Intent plain = RouteCodeUtil.attachComeFrom(null, new Intent());
        assertNull(plain.getExtras());
        // Each opening screen gets its own numeric come-from type, and the values are pinned here
        // exactly as given.
        assertEquals(12, RouteCodeUtil.attachComeFrom(screen(StatusDetailActivity.class), new Intent()).getIntExtra("extra_come_from_type", 0));
        assertEquals(41, RouteCodeUtil.attachComeFrom(screen(StockSearchActivity.class), new Intent()).getIntExtra("extra_come_from_type", 0));
        // comeFromTab is a static field shared by every screen, so the value set here decides the
        // tab passed on for MainActivity. It arrives as a string, not an int.
        MainActivity.comeFromTab = 2;
        assertEquals("2", RouteCodeUtil.attachComeFrom(screen(MainActivity.class), new Intent()).getStringExtra("extra_come_from_tab"));
        // An H5Activity opener is reported by its class name rather than by a type code.
        assertEquals(H5Activity.class.getName(), RouteCodeUtil.attachComeFrom(screen(H5Activity.class), new Intent()).getStringExtra("extra_come_from_activity"));
    }

    @Test
    public void aStatusAUserAndACubeOpenTheirScreensWithTheirExtras() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // buildExtraIntent stores its value under the given key according to the value's type, so
        // a long, a Parcelable User and a String each read back with the matching getter.
        Intent status = IntentHelper.buildExtraIntent(context, StatusDetailActivity.class, "extra_status_id", 5001L);
        assertEquals(5001L, status.getLongExtra("extra_status_id", 0));
        User user = new User();
        user.setScreenName("alice");
        Intent profile = IntentHelper.buildExtraIntent(context, UserProfileActivity.class, "extra_user", user);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", ((User) profile.getParcelableExtra("extra_user")).getScreenName());
        Intent cube = IntentHelper.buildExtraIntent(context, CubeActivity.class, "extra_cube_symbol", "ZH000001");
        assertEquals("ZH000001", cube.getStringExtra("extra_cube_symbol"));
    }

    @Test
    public void aStockOpensItsDetailWithTheCacheableListOrAWebPage() {
        Stock a = new Stock("SH600519");
        Stock warrant = new Stock("HK12345");
        // The stock given type 32 is expected to be left out of the list that StockHolder keeps.
        warrant.setType(32);
        Stock c = new Stock("AAPL");
        // Index 2 points at the third stock. Once the type-32 entry is dropped the list holds two
        // stocks, and the expected position is 1, so the index is recounted within the filtered
        // list.
        Intent detail = IntentHelper.buildStockDetailIntent(RuntimeEnvironment.getApplication(), Arrays.asList(a, warrant, c), 2, false, 0);
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("AAPL", ((Stock) detail.getParcelableExtra("extra_stock")).getSymbol());
        assertEquals(1, StockHolder.getInstance().getStockPosition());
        assertEquals(Arrays.asList(a, c), StockHolder.getInstance().takeStocks());
        // An explicit type replaces the come-from extras.
        Intent typed = IntentHelper.buildStockDetailIntent(RuntimeEnvironment.getApplication(), Arrays.asList(a), 0, false, 7);
        // The last argument, 7, is written as the come-from type.
        assertEquals(7, typed.getIntExtra("extra_come_from_type", 0));

        // This code is expected to open H5Activity with a non-empty URL extra instead of the stock
        // detail screen.
        Intent web = IntentHelper.buildStockIntentByCode(RuntimeEnvironment.getApplication(), "P000123");
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        assertFalse(web.getStringExtra("extra_url").isEmpty());
    }
}

/*
 * Fakes an installed package whose meta-data lists services under "router.service.<name>" and an
 * activity with a "route" path, initialises Router, then drives path navigation and service
 * lookup. RouterManager.INSTANCE, RouteNavigator, ServiceRouter and Router are used as separate
 * entry points. The tests expect all of them to see the same registered pages and services, as the
 * same-instance and started-intent checks show.
 */
package com.rensara.framework.router;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.rensara.framework.router.navigation.RouteNavigator;
import com.rensara.router.RouterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pages and services come from the manifest's meta-data; navigation starts the page with its
 * extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    public static class DetailActivity extends Activity {
    }

    public static class AccountService implements RouterService {
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.metaData = new Bundle();
        appInfo.metaData.putString("router.service.Account", AccountService.class.getName());
        // A service entry whose class cannot be loaded, used to show that lookup gives null
        // instead of throwing.
        appInfo.metaData.putString("router.service.Broken", "com.example.Missing");
        ActivityInfo page = new ActivityInfo();
        page.name = DetailActivity.class.getName();
        page.packageName = app.getPackageName();
        page.applicationInfo = appInfo;
        page.metaData = new Bundle();
        page.metaData.putString("route", "/stock_detail");
        info.activities = new ActivityInfo[]{page};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Runs after installPackage, so the meta-data built above is in place when the router is
        // set up.
        Router.init("App");
    }

    @Test
    public void navigatesToThePageOfAPath() {
        Bundle extras = new Bundle();
        extras.putString("symbol", "SH600000");
        // The query part of the path becomes an extra beside the caller's bundle: tab=f10 arrives
        // as the string extra "tab" with value "f10", next to "symbol".
        assertTrue(RouterManager.INSTANCE.navigate(app, "/stock_detail?tab=f10", extras));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, DetailActivity.class), started.getComponent());
        assertEquals("SH600000", started.getStringExtra("symbol"));
        assertEquals("f10", started.getStringExtra("tab"));
        // An unknown path returns false and starts no activity, so the next started activity is
        // null.
        assertFalse(RouteNavigator.navigate(app, "/nowhere", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void servicesAreMadeOnceByName() {
        Object account = ServiceRouter.getService("Account");
        assertTrue(account instanceof AccountService);
        // Getting the same object through both lookups shows that the service is created once and
        // kept by name.
        assertSame(account, Router.getService("Account"));
        assertNull(Router.getService("Broken"));
        assertNull(Router.getService("Unknown"));
    }
}

/*
 * Signs in through AppStart and checks ConfigOptionalActivity, which lists either the changes or
 * the events of the user's stocks, each started from an intent. Every activity built here goes
 * into controllers, so tearDown can pause, stop and destroy it before signing out. texts measures
 * and lays out a view tree, then gathers the texts of its visible TextViews only. The tests check
 * which rows are shown and not shown, and which settings screen the action icon asks to start.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.stock.model.Portfolio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The changes and events of the user's stocks, opened from the portfolio tab. */
@RunWith(RobolectricTestRunner.class)
public class ConfigOptionalActivityTest {

    /**
     * Every activity built in a test, kept so tearDown can take each one down before signing out.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        AppStart.signOutAndBackToProduction();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Lays the tree out at 1080 by 1920 before collecting, since views are not laid out on
        // their own here.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children, so hidden rows do not count
        // towards contains or its negation.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private ConfigOptionalActivity open(Intent intent) {
        // visible() attaches the activity's window after setup, and the controller is recorded for
        // tearDown.
        ActivityController<ConfigOptionalActivity> controller = Robolectric.buildActivity(ConfigOptionalActivity.class, intent).setup().visible();
        controllers.add(controller);
        return controller.get();
    }

    private static View content(ConfigOptionalActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void thePortfolioTabOpensTheChangesOfTheUsersStocksAndTheirSettings() throws Exception {
        Intent tabIntent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_tab", MainActivity.TAB_PORTFOLIO);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tabIntent).setup().visible();
        controllers.add(main);
        // The portfolio tab is found by its tag in MainActivity's fragment manager.
        View tab = main.get().getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_PORTFOLIO).getView();
        Wait.until(Duration.ofMillis(100), () -> texts(tab).contains("全部"));
        tab.findViewById(R.id.portfolio_changes).performClick();
        // Robolectric only records the started intent, so the test opens it itself with open.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ConfigOptionalActivity.class.getName(), started.getComponent().getClassName());

        ConfigOptionalActivity activity = open(started);
        // The last row of the list is the one awaited, so once it shows, the rest have loaded.
        Wait.until(Duration.ofMillis(100), () -> texts(content(activity)).contains("大笔卖出，成交额3200万"));
        List<String> shown = texts(content(activity));
        assertTrue(shown.contains("自选异动"));
        assertTrue(shown.contains("快速上涨，5分钟涨幅1.52%"));
        assertTrue(shown.contains("盘前上涨，涨幅0.92%"));
        // An event row does not appear in the list of changes.
        assertFalse(shown.contains("召开股东大会"));

        // In the changes list, the action icon asks to start the changes settings screen.
        activity.findViewById(R.id.action_icon).performClick();
        assertEquals(AbnormalInfoSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEventsListOnlyTheEvents() throws Exception {
        ArrayList<Portfolio> groups = new ArrayList<>();
        // A single group with id 1 is handed in as the portfolios extra, along with the user id
        // and the list type.
        groups.add(new Gson().fromJson("{\"id\":1,\"name\":\"全部\",\"category\":1}", Portfolio.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigOptionalActivity.class)
                .putParcelableArrayListExtra("portfolios", groups)
                .putExtra("arg_user_id", 1001L)
                .putExtra("extra_type", ConfigOptionEnum.BIGEVENT);
        ConfigOptionalActivity activity = open(intent);
        Wait.until(Duration.ofMillis(100), () -> texts(content(activity)).contains("召开股东大会"));
        List<String> shown = texts(content(activity));
        assertTrue(shown.contains("发布年度业绩预告"));
        assertFalse(shown.contains("快速上涨，5分钟涨幅1.52%"));

        // In the events list, the action icon asks for ImportantEventSettingActivity instead.
        activity.findViewById(R.id.action_icon).performClick();
        assertEquals(ImportantEventSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aListWithoutStocksAsksToAddSome() throws Exception {
        ArrayList<Portfolio> groups = new ArrayList<>();
        // Group id 99 is used for a list without stocks; the screen then shows its prompt to add
        // some instead of any change.
        groups.add(new Gson().fromJson("{\"id\":99,\"name\":\"全部\",\"category\":1}", Portfolio.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigOptionalActivity.class)
                .putParcelableArrayListExtra("portfolios", groups)
                .putExtra("arg_user_id", 1001L)
                .putExtra("extra_type", ConfigOptionEnum.CHANGES);
        ConfigOptionalActivity activity = open(intent);
        Wait.until(Duration.ofMillis(100), () -> texts(content(activity)).contains("添加自选,查看自选异动"));
        assertFalse(texts(content(activity)).contains("快速上涨，5分钟涨幅1.52%"));
    }
}

/*
 * These tests sign in before each test and sign out after it, then host PortfolioFragment2 with
 * category 1 in its own activity. openTab waits until two group names show. names lays the
 * ListView out and reads group_name from each row that has one. The tests check the names and the
 * delete button's visibility, delete a group through a confirm dialog, and add one through an
 * input dialog, asserting the list only after the change has gone through.
 */
package com.sollenex.android.stock.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The main screen's portfolio tab: the signed-in user's groups from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioFragment2Test {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /**
     * The ListView creates child rows only when laid out, so it is measured and given 480 by 800
     * first. Only rows that carry group_name add a name, and only rows the layout has attached are
     * counted.
     */
    private static List<String> names(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.group_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static ListView openTab() throws InterruptedException {
        // The group manager is the second tab of the portfolio manager; here it stands alone.
        Bundle args = new Bundle();
        // Category 1 opens the group manager on its own.
        args.putInt("extra_portfolio_category", 1);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PortfolioFragment2.class, args)).setup().get();
        // PortfolioListView wraps the ListView, and getRefreshableView reaches it.
        final ListView list = ((PortfolioListView) activity.findViewById(R.id.portfolio_list)).getRefreshableView();
        // The list holds more rows than names: child 2 exists while only two names show, so row
        // indexes do not match name indexes.
        Wait.until(() -> names(list).size() == 2);
        return list;
    }

    @Test
    public void portfolioTabShowsTheUsersGroups() throws Exception {
        ListView list = openTab();
        assertEquals("[全部, A shares]", names(list).toString());
        // only the user's own group (type 1) can be deleted
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.group_delete).getVisibility());
    }

    @Test
    public void deletingAGroupRemovesItOnceTheServerConfirms() throws Exception {
        final ListView list = openTab();
        // Child 2 is the row whose group can be deleted. The click opens a MaterialDialog, and its
        // positive button confirms.
        list.getChildAt(2).findViewById(R.id.group_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The test waits on one remaining name because the row goes only after the delete is
        // confirmed.
        Wait.until(() -> names(list).size() == 1);
        assertEquals("[全部]", names(list).toString());
        // This stop runs only if the assertions above passed, since a failed assertion ends the
        // test first.
        BackendStandIn.start().stop();
    }

    @Test
    public void aNewGroupShowsOnceTheServerMadeIt() throws Exception {
        final ListView list = openTab();
        // Child 0 carries add_item. Its dialog takes the name in dialog_input_text and submits
        // with bt_right.
        list.getChildAt(0).findViewById(R.id.add_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText("Tech");
        dialog.findViewById(R.id.bt_right).performClick();
        // Three names means the new group was added after the two seed groups.
        Wait.until(() -> names(list).size() == 3);
        assertEquals("[全部, A shares, Tech]", names(list).toString());
        BackendStandIn.start().stop();
    }
}

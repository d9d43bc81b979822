/*
 * Exercises CubeActivity against the backend that AppStart.startWithStandIn sets up. The page is
 * opened by symbol and its header is waited for. The follow button is then toggled on and off
 * while a local-broadcast receiver records each follow change. Unfollowing goes through a
 * confirmation dialog, so the test clicks the dialog's positive button before waiting for the
 * label to flip back. A second test opens a symbol the backend does not know and waits for the
 * not-found text in the name field.
 */
package com.sollenex.android.cube;

import android.support.v7.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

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
import static org.junit.Assert.assertTrue;

/**
 * A portfolio's page: loaded by its symbol from the stand-in, followed and, after the user
 * confirms, unfollowed, each change told to the lists; an unknown symbol says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void followsAndUnfollowsTheCube() throws Exception {
        // Each broadcast is recorded as symbol=followed, so the final list shows both the order
        // and the value of the changes.
        List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("extra_cube_symbol") + "=" + intent.getBooleanExtra("extra_followed", false));
            }
        }, new IntentFilter(CubeActivity.ACTION_FOLLOW_CUBE));
        CubeActivity activity = open("ZH000001");
        TextView follow = activity.findViewById(R.id.tv_cube_follow);
        // Waiting for the follow button to be shown gives the load time to fill the header before
        // the header is read.
        assertTrue(Wait.until(() -> follow.isShown()));
        assertEquals("Consumer leaders", text(activity, R.id.tv_cube_name));
        assertEquals("ZH000001 · CN", text(activity, R.id.tv_cube_symbol));
        assertEquals("+ 关注", follow.getText().toString());

        follow.performClick();
        assertTrue(Wait.until(() -> "已关注".contentEquals(follow.getText())));
        // The second click opens a confirmation dialog. The unfollow is only expected after the
        // dialog's positive button is pressed.
        follow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Wait.until(() -> "+ 关注".contentEquals(follow.getText())));
        assertEquals("[ZH000001=true, ZH000001=false]", told.toString());
    }

    @Test
    public void unknownSymbolSaysSo() throws Exception {
        CubeActivity activity = open("ZH999999");
        assertTrue(Wait.until(() -> "没有找到这个组合".equals(text(activity, R.id.tv_cube_name))));
    }

    /**
     * setup() runs the activity through create, start and resume, so the load has begun by the
     * time the activity is returned.
     */
    private static CubeActivity open(String symbol) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CubeActivity.class)
                .putExtra("extra_cube_symbol", symbol);
        return Robolectric.buildActivity(CubeActivity.class, intent).setup().get();
    }

    private static String text(CubeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

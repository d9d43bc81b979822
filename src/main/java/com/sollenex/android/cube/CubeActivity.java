/*
 * Shows one cube, loaded by the symbol from the intent, and lets the user follow or unfollow it.
 * Loading fills the cube field through show, which draws the name, market, owner and reason and
 * reveals the follow view. Follow taps go to StockUtils2, and the outcome returns through the
 * listener methods. A change of follow state updates the cube, redraws the button and sends a
 * local broadcast with the symbol and the new state.
 */
package com.sollenex.android.cube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.StockUtils2;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.Locale;

/**
 * A portfolio (cube), opened with its symbol ("extra_cube_symbol"): its name, market, owner (who
 * opens on a tap) and the reason it is held, and following it. A follow or unfollow is told to
 * the open lists by the local broadcast "com.sollenex.android.action.followCube".
 */
public class CubeActivity extends AppBaseActivity implements StockUtils2.CubeFollowListener {

    /**
     * Action of the local broadcast sent after a follow change; it carries "extra_cube_symbol" and
     * the boolean "extra_followed".
     */
    public static final String ACTION_FOLLOW_CUBE = "com.sollenex.android.action.followCube";

    private TextView nameView;
    private TextView followView;
    /**
     * Set only by show, from a response whose symbol matches the one asked for.
     */
    private Cube cube;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube);
        setTitle(R.string.cube_title);
        nameView = (TextView) findViewById(R.id.tv_cube_name);
        followView = (TextView) findViewById(R.id.tv_cube_follow);
        // Passes the cube's current follow state; this activity, as the follow listener, hears the
        // result through onFollowed, onUnfollowed or onCanceled.
        followView.setOnClickListener(v -> StockUtils2.followCube(cube, this, this, cube.isFollowing()));
        loadCube(getIntent().getStringExtra("extra_cube_symbol"));
    }

    private void loadCube(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            nameView.setText(R.string.cube_not_found);
            return;
        }
        ApiManager.getHttpClient().fetchCube(symbol, new ClientCallback<Cube>(this) {
            @Override
            public void onResponse(Cube response) {
                // A response whose symbol differs from the one asked for is treated as not found,
                // the same as a null one.
                if (response == null || !symbol.equals(response.getSymbol())) {
                    nameView.setText(R.string.cube_not_found);
                    return;
                }
                show(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void show(Cube loaded) {
        cube = loaded;
        setTitle(cube.getName());
        nameView.setText(cube.getName());
        // Upper-cases with Locale.US so "hk" shows as "HK" in any device language; a missing
        // market shows as empty.
        String market = cube.getMarket() == null ? "" : cube.getMarket().toUpperCase(Locale.US);
        ((TextView) findViewById(R.id.tv_cube_symbol)).setText(getString(R.string.cube_symbol_market, cube.getSymbol(), market));
        TextView ownerView = (TextView) findViewById(R.id.tv_cube_owner);
        // With no owner, the owner view is left untouched and opens nothing.
        if (cube.getOwner() != null) {
            ownerView.setText(getString(R.string.cube_owner, cube.getOwner().getScreenName()));
            ownerView.setOnClickListener(v -> startActivity(
                    new Intent(this, UserProfileActivity.class).putExtra("extra_user", cube.getOwner())));
        }
        ((TextView) findViewById(R.id.tv_cube_reason)).setText(cube.getRecommendReason());
        followView.setVisibility(View.VISIBLE);
        updateFollow();
    }

    private void updateFollow() {
        followView.setText(cube.isFollowing() ? R.string.search_followed : R.string.search_follow);
        followView.setBackgroundResource(cube.isFollowing() ? R.color.cube_followed_bg : R.color.cube_follow_bg);
    }

    @Override
    public void onFollowed(Cube followed) {
        onFollowChanged(true);
        ToastUtils.showToast(R.string.follow_success);
    }

    @Override
    public void onUnfollowed(Cube unfollowed) {
        onFollowChanged(false);
    }

    @Override
    public void onCanceled(Cube kept) {
    }

    /**
     * Changes the local copy first, so the redrawn button and later taps use the new state.
     */
    private void onFollowChanged(boolean following) {
        cube.setFollowing(following);
        updateFollow();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_FOLLOW_CUBE)
                .putExtra("extra_cube_symbol", cube.getSymbol())
                .putExtra("extra_followed", following));
    }
}

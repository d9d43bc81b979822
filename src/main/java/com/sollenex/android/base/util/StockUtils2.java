package com.sollenex.android.base.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * Portfolios ("cubes") among symbols, and following them.
 */
public class StockUtils2 {

    /** What became of a follow or unfollow. */
    public interface CubeFollowListener {
        void onFollowed(Cube cube);

        void onUnfollowed(Cube cube);

        void onCanceled(Cube cube);
    }

    /** A portfolio symbol: "ZH" (public) or "SP" (real-money) followed by digits. */
    public static boolean isCubeSymbol(String symbol) {
        return symbol != null && symbol.matches("(ZH|SP)\\d+");
    }

    public static boolean isPortfolio(String symbol) {
        return isCubeSymbol(symbol);
    }

    public static boolean isValidSymbol(String symbol) {
        return isCubeSymbol(symbol);
    }

    /**
     * Follows the portfolio, or, when it is followed already, unfollows it after the user confirms
     * (declining tells onCanceled). A failed request shows its error and tells nothing else.
     */
    public static void followCube(final Cube cube, Activity activity, final CubeFollowListener listener, boolean followed) {
        if (!followed) {
            ApiManager.getHttpClient().followCube(cube.getSymbol(), 3, new HttpCallback<Object>() {
                @Override
                public void onResponse(Object response) {
                    listener.onFollowed(cube);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }
            });
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.shared_unfollow_cube)
                .setPositiveButton(R.string.confirm, (dialog, which) ->
                        ApiManager.getHttpClient().unfollowCube(cube.getSymbol(), new HttpCallback<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                listener.onUnfollowed(cube);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                ToastUtils.showError(error);
                            }
                        }))
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onCanceled(cube))
                .show();
    }
}

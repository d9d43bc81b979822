/*
 * Opens the author of a status and hides views after a delay. openAuthor treats a user with id 0
 * and a non-empty screen name as a stock, opening the stock page with the symbol taken from the
 * name's parentheses; otherwise it opens the user profile. Both intents carry the source status id
 * and origin, and a tracking event is logged afterwards. setVisibleDelayed hides a view after one
 * second unless a later call for the same view overrides it, using per-view tokens.
 */
package com.sollenex.android.community.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

public class StatusNavigation {

    /**
     * Weak keys let views that are no longer referenced elsewhere drop out of the map along with
     * their pending token.
     */
    private static final Map<View, Object> PENDING_HIDES = new WeakHashMap<>();

    public static void openAuthor(Status status, Context context) {
        if (status == null || status.getUser() == null) {
            return;
        }

        User user = status.getUser();
        // Example: userId 0 with screen name "Foo(ABC)" counts as a stock; any nonzero userId
        // opens a profile.
        boolean isStock = user.getUserId() == 0 && !TextUtils.isEmpty(user.getScreenName());

        TrackEvent track = new TrackEvent(1700, 23);
        if (isStock) {
            String symbol = extractSymbol(user.getScreenName());
            Intent intent = IntentHelper.buildStockIntentByCode(context, symbol);
            intent.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
            intent.putExtra("extra_from_status_source", status.getFrom());
            context.startActivity(intent);

            track.addParam("symbol", symbol);
        } else {
            Intent intent = new Intent(context, UserProfileActivity.class);
            intent.putExtra("extra_user", user);
            intent.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
            intent.putExtra("extra_from_status_source", status.getFrom());
            context.startActivity(intent);

            track.addParam("author_id", String.valueOf(user.getUserId()));
        }

        track.addParam("status_id", String.valueOf(status.getStatusId()));
        track.addParam("source", status.getFrom());
        EventTracker.track(track);
    }

    public static String extractSymbol(String symbolName) {
        // For "Foo(ABC)", index is 3 and index2 is 7, giving "ABC"; with no "(" the substring
        // starts at 0, and with no ")" index2 is -1 and substring throws
        // StringIndexOutOfBoundsException.
        int index = symbolName.lastIndexOf("(");
        int index2 = symbolName.lastIndexOf(")");
        return symbolName.substring(index + 1, index2);
    }

    public static void setVisibleDelayed(View view, boolean visible) {
        if (!visible) {
            // A fresh token marks this hide request; a later hide replaces it and a show removes
            // it, so the posted action hides only if its token is still current.
            Object token = new Object();
            PENDING_HIDES.put(view, token);
            view.postDelayed(() -> {
                // Example: hide at 0 ms and show at 400 ms leaves no token, so the check at 1000
                // ms skips hiding.
                if (PENDING_HIDES.get(view) == token) {
                    PENDING_HIDES.remove(view);
                    hideView(view);
                }
            }, 1000);
        } else {
            PENDING_HIDES.remove(view);
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void hideView(View view) {
        if (view != null) {
            // INVISIBLE rather than GONE keeps the view's layout space.
            view.setVisibility(View.INVISIBLE);
        }
    }
}

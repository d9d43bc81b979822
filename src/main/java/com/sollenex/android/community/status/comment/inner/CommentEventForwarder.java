/*
 * Turns comment action callbacks into fragment events. Each callback picks a fixed integer event
 * code and, where the action carries identifiers, a string map of them, then hands both to the
 * listener given at construction. Nothing is forwarded while that listener is null, although the
 * map is still built first.
 */
package com.sollenex.android.community.status.comment.inner;

import com.sollenex.android.community.CommentActionCallback;
import com.sollenex.android.community.contract.CommentFragmentListener;

import java.util.HashMap;

public class CommentEventForwarder implements CommentActionCallback {

    private CommentFragmentListener.EventListener listener;

    public CommentEventForwarder(CommentFragmentListener.EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSimpleAction() {
        if (listener != null) {
            listener.onFragmentEvent(4, null);
        }
    }

    @Override
    public void onUserAction(long uid, String userScreenName) {
        // Both values are stored as strings, so a uid of 42 is sent as "42".
        HashMap<String, String> data = new HashMap<>();
        data.put("name", userScreenName);
        data.put("id", String.valueOf(uid));

        if (listener != null) {
            listener.onFragmentEvent(36, data);
        }
    }

    @Override
    public void onTargetAction(long targetId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("target_id", String.valueOf(targetId));

        if (listener != null) {
            listener.onFragmentEvent(14, data);
        }
    }

    @Override
    public void onExtraAction() {
        if (listener != null) {
            listener.onFragmentEvent(38, null);
        }
    }
}

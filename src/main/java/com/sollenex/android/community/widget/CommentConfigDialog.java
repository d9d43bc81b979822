/*
 * Lets the user choose a comment setting for one status: loadConfig fetches the current value from
 * the server, then shows a single-choice dialog with the matching item preselected, and picking an
 * item sends the chosen value back. The dialog opens whether or not the fetch succeeds, falling
 * back to 0 on error. List positions and stored values differ only for 2 and 3, which
 * mapConfigValue swaps in both directions.
 */
package com.sollenex.android.community.widget;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

public class CommentConfigDialog {

    private AppBaseActivity activity;
    private long statusId;

    private int commentConfig;

    public CommentConfigDialog(AppBaseActivity activity, long statusId) {
        this.activity = activity;
        this.statusId = statusId;
    }

    public void loadConfig() {

        ApiManager.peekInstance().getHttpClient().fetchCommentConfig(statusId,
                new ClientCallback<JsonObject>(activity) {
                    @Override
                    public void onResponse(JsonObject entity) {

                        // Expects the response to carry an integer under "value"; after mapping it
                        // becomes the preselected item.
                        commentConfig = entity.get("value").getAsInt();
                        showConfigDialog();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // use default value "0"
                        commentConfig = 0;
                        showConfigDialog();
                    }
                });
    }

    private void showConfigDialog() {

        String[] entries = activity.getResources().getStringArray(R.array.entries_comment_config);
        new MaterialDialog.Builder(activity)
                .title(R.string.comment_config)
                .items(entries)
                .itemsCallbackSingleChoice(mapConfigValue(commentConfig), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The position is mapped back to a stored value before saving, so picking
                        // position 2 saves 3.
                        saveConfig(mapConfigValue(position));
                        return true;
                    }
                }).show();
    }

    private void saveConfig(int value) {
        //save
        ApiManager.peekInstance().getHttpClient().saveCommentConfig(statusId, value, new ClientCallback<JsonObject>(activity) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onResponse(JsonObject resultJson) {
                // Only a successful save calls the activity's dismissDialog; a failure shows an
                // error toast instead.
                activity.dismissDialog();
            }
        });
    }

    /***
     * map index to status value or status value to index
     */
    public int mapConfigValue(int id) {
        // The swap is its own inverse, so one method serves both directions: 3 maps to 2 and 2 to
        // 3, while 0, 1 and every other value pass through unchanged.
        if (id == 2) {
            return 3;
        } else if (id == 3) {
            return 2;
        } else {
            return id;
        }
    }
}

/*
 * Binds stock search results into list rows showing the name, the symbol, a market tag icon and
 * follow/followed buttons, and lets the user toggle following from each row. getView reuses a
 * RowViewHolder cached in the view's tag, records which Stock the row shows, and wires the follow
 * area to toggleFollow. In server mode the toggle sends a follow or unfollow request and changes
 * the Stock's flag only after the response reports success, then broadcasts the change. In local
 * mode it flips the flag at once and rebinds the whole list.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.LikeHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.Stock;

public class StockSearchAdapter2 extends BaseGroupAdapter<Stock> {

    private Activity activity;


    /**
     * When true, follow toggles stay in memory and no request is sent.
     */
    private boolean localMode = false;
    private boolean showFollowButton = true;

    /**
     * Matches of keyword in the name and symbol are highlighted only when highlightEnabled is true
     * and keyword is non-empty.
     */
    private String keyword;
    private boolean highlightEnabled;

    private Dialog pendingDialog = null;

    public StockSearchAdapter2(Activity activity) {
        this(activity, false);
    }

    public StockSearchAdapter2(Activity activity, boolean localMode) {
        super(activity, R.layout.stock_list_item_search);
        this.activity = activity;
        this.localMode = localMode;
    }

    @Override
    public View getView(int position, View flipView, ViewGroup parent) {
        // The base adapter supplies the row view; a null tag means the view has not yet been given
        // a holder.
        flipView = super.getView(position, flipView, parent);

        final RowViewHolder viewHolder;
        if (flipView.getTag() == null) {
            viewHolder = new RowViewHolder();
            viewHolder.stockNameView = (TextView) flipView.findViewById(R.id.stockName);
            viewHolder.stockCodeView = (TextView) flipView.findViewById(R.id.stockCode);
            viewHolder.addAttentionLayout = (LinearLayout) flipView.findViewById(R.id.add_attention);
            viewHolder.followButton = (TextView) flipView.findViewById(R.id.follow_btn);
            viewHolder.followedButton = (TextView) flipView.findViewById(R.id.followed_btn);
            viewHolder.stockTypeIcon = (ImageView) flipView.findViewById(R.id.stock_type_icon);
            flipView.setTag(viewHolder);
        } else {
            viewHolder = (RowViewHolder) flipView.getTag();
        }

        final Stock stock = getItem(position);
        // Recorded so that an asynchronous follow response can tell whether this recycled row
        // still shows the same stock.
        viewHolder.boundStock = stock;
        if (highlightEnabled && !TextUtils.isEmpty(keyword)) {
            viewHolder.stockNameView.setText(DisplayUtils.highlight(stock.getName(), keyword));
            viewHolder.stockCodeView.setText(DisplayUtils.highlight(stock.getSymbol(), keyword));
        } else {
            viewHolder.stockNameView.setText(stock.getName());
            viewHolder.stockCodeView.setText(stock.getSymbol());
        }

        // Rebinding never shows a toast; only a successful server toggle does.
        updateFollowButtons(viewHolder, stock.isFollowed(), false);

        // If getType throws NumberFormatException, the error is logged and the fallback 11 is
        // passed to the icon logic.
        int type = 11;
        try {
            type = stock.getType();
        } catch (NumberFormatException e) {
            Logger.INSTANCE.logError(e);
        }
        updateStockTypeIcon(viewHolder, type);


        if (showFollowButton) {
            viewHolder.addAttentionLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addAttentionLayout.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled row toggles the stock it shows
        // now, not the one it showed before.
        viewHolder.addAttentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow(stock, viewHolder, true);
            }
        });

        return flipView;
    }

    /**
     * isHK is checked before isUS. A US type equal to 80 shows no tag, and any type that is
     * neither hides the icon.
     */
    private void updateStockTypeIcon(RowViewHolder viewHolder, int type) {
        if (StockTypeUtils.isHK(type)) {
            viewHolder.stockTypeIcon.setVisibility(View.VISIBLE);
            viewHolder.stockTypeIcon.setImageResource(R.drawable.tag_hk);
        } else if (StockTypeUtils.isUS(type)) {
            if (80 == type) {
                viewHolder.stockTypeIcon.setVisibility(View.GONE);
            } else {
                viewHolder.stockTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.stockTypeIcon.setImageResource(R.drawable.tag_us);
            }
        } else {
            viewHolder.stockTypeIcon.setVisibility(View.GONE);
        }
    }


    public void toggleFollow(final Stock item, final RowViewHolder viewHolder, final boolean showToast) {
        if (!localMode) {
            // The target state is fixed before the request, and the callback applies that state on
            // success.
            final boolean follow = !item.isFollowed();
            final HttpCallback<ApiResult> callback = new HttpCallback<ApiResult>() {
                @Override
                public void onFailure(SNBFClientException e) {
                    // Error dialogs appear only while the activity has window focus, so a failure
                    // that arrives after the user has left shows nothing.
                    if (activity.hasWindowFocus()) {
                        ErrorDialogHelper.showError(e, activity);
                    }
                }

                @Override
                public void onResponse(ApiResult result) {
                    if (result.isSuccess()) {
                        // The first broadcast carries extra_portfolio_category set to 1; the
                        // second, sent after the flag changes, carries the symbol and its new
                        // followed state.
                        Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                        intent.putExtra("extra_portfolio_category", 1);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        item.setFollowed(follow);

                        if (item.isFollowed())
                            LikeHelper.onFollowed(activity);


                        // The buttons are updated only if the holder still shows this stock;
                        // otherwise the next getView picks up the new flag.
                        if (viewHolder != null && viewHolder.boundStock == item) {
                            updateFollowButtons(viewHolder, item.isFollowed(), showToast);
                        }

                        Intent intentFollow = new Intent("com.sollenex.android.action.followStock");
                        intentFollow.putExtra("extra_symbol", item.getSymbol());
                        intentFollow.putExtra("extra_followed", item.isFollowed());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intentFollow);
                    } else {
                        ErrorDialogHelper.showMessage(result.getMessage(), activity);
                    }
                }
            };

            // The request is chosen from the current flag: a followed stock is unfollowed, and any
            // other stock is followed with the extra argument 1.
            if (item.isFollowed()) {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().unfollowStock(item.getSymbol(), callback);
            } else {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().followStock(item.getSymbol(), 1, callback);
            }
        } else {
            // Local mode updates the flag at once and rebinds every row, with no toast.
            item.setFollowed(!item.isFollowed());
            notifyDataSetChanged();
        }
    }


    /**
     * Keeps exactly one of the two buttons visible; the toast text matches the state just reached.
     */
    private void updateFollowButtons(RowViewHolder viewHolder, boolean isFollowed, boolean showToast) {
        if (isFollowed) {
            viewHolder.followedButton.setVisibility(View.VISIBLE);
            viewHolder.followButton.setVisibility(View.GONE);
            if (showToast)
                ToastUtils.show(R.string.ok_follow_success);
        } else {
            viewHolder.followedButton.setVisibility(View.GONE);
            viewHolder.followButton.setVisibility(View.VISIBLE);
            if (showToast)
                ToastUtils.show(R.string.cancel_follow_success);

        }
    }


    /**
     * Per-row view cache stored as the row view's tag; boundStock ties it to the Stock it
     * currently displays.
     */
    static class RowViewHolder {
        Stock boundStock;
        ImageView stockTypeIcon;
        TextView stockNameView;
        TextView stockCodeView;
        LinearLayout addAttentionLayout;
        TextView followButton;
        TextView followedButton;
    }
}

/*
 * Renders cube search results as list rows and lets the user follow or unfollow each cube from its
 * row. The base adapter calls convert for every visible row, and convert hands off to bindCube,
 * which fills in the name, the symbol-owner line, the market tag and the follow buttons.
 * setHighlight and setShowFollowButton only change fields that binding reads, so rows already on
 * screen show the change only once they are bound again. A follow tap either calls the remote
 * follow API and redraws that one row on success, or, in local-only mode, flips the model flag and
 * rebinds the whole list.
 */
package com.sollenex.android.common.search.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.LikeHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;

/**
 * @FILELocation com.sollenex.android.common.search.adapter.CubeSearchAdapter
 */
public class CubeSearchAdapter extends BaseQuickAdapter<Cube, CubeSearchAdapter.ViewHolder> {

    /**
     * Kept for the adapter's lifetime; used for the follow-success hook and for the failure
     * message string.
     */
    private Activity activity;

    private String keyword;
    private boolean highlightEnabled;
    /**
     * When true, follow taps never reach the network and only the in-memory Cube flag is toggled.
     */
    private boolean localOnly = false;
    /**
     * Read on every bind, so a change needs a refresh before it reaches rows already on screen.
     */
    private boolean showFollowButton = true;


    public CubeSearchAdapter(Activity activity, boolean local) {
        super(R.layout.stock_list_item_search_new);  // 加载 cube 的 Item 布局
        this.activity = activity;
        this.localOnly = local;
    }

    public CubeSearchAdapter(Activity activity) {
        this(activity, false);
    }

    @Override
    protected void convert(ViewHolder holder, Cube data) {
        bindCube(holder, data);
    }

    /**
     * The name is highlighted only when the flag is on and the keyword is non-null; the symbol
     * line uses the same keyword.
     */
    public void setHighlight(boolean highlightEnabled, String keyword ) {
        this.highlightEnabled = highlightEnabled;
        this.keyword = keyword;
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }
    // 绑定cube数据到ViewHolder
    protected void bindCube(CubeSearchAdapter.ViewHolder holder, final Cube cube) {

        // Labels are reset on every bind because holders are reused across different cubes.
        holder.followBtn.setText("关注");
        holder.followedBtn.setText("已关注");

        if (highlightEnabled && keyword != null) {
            holder.nameView.setText( DisplayUtils.highlight(cube.getName(), keyword) );
        } else {
            holder.nameView.setText( cube.getName() );
        }
        // The trailing space separates symbol from owner: symbol SP1001 and owner abc give "SP1001
        // abc" followed by the host suffix.
        String symbol = cube.getSymbol() + " ";
        // A null or empty screen name becomes "" so the concatenation and the span offsets below
        // still line up; getOwner() itself must not be null.
        String owner = TextUtils.isEmpty(cube.getOwner().getScreenName()) ? "" : cube.getOwner().getScreenName();
        String host = ResourceUtils.getString(R.string.search_host);
        SpannableStringBuilder ssbName = new SpannableStringBuilder(symbol + owner + host);
        // Only the owner part gets the secondary colour. With symbol "SP1001 " (7 chars) and owner
        // "abc", the span covers indices 7 to 10, and the symbol and host stay uncoloured.
        ssbName.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.blk_level2)),
                symbol.length(), symbol.length() + owner.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // In highlight mode the plain concatenated text is highlighted instead, so the owner
        // colour span is not shown.
        if (highlightEnabled) {
            String ssbNameNeedReplace = symbol + owner + host;
            if (ssbNameNeedReplace != null && keyword != null) {
                holder.codeView.setText(DisplayUtils.highlight(ssbNameNeedReplace, keyword));
            }
        } else {
            holder.codeView.setText(ssbName);
        }

        // false sets button visibility without the toast that a real follow change shows.
        updateFollowState(holder, cube, false);

        // The market string is upper-cased so a value such as "hk" matches the enum constant name;
        // Enum.valueOf throws IllegalArgumentException for a name with no constant.
        Market stockMarket = Market.valueOf(cube.getMarket().toUpperCase());
        if (stockMarket.isHK()){
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_hk);
        }else if(stockMarket.isUS()){
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_us);
        }else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        // Follow button visibility
        if (showFollowButton) {
            holder.addAttentionView.setVisibility(View.VISIBLE);
        } else {
            holder.addAttentionView.setVisibility(View.GONE);
        }
        // The lambda captures this cube and holder, and each rebind replaces the listener, so a
        // tap acts on the cube the row currently shows.
        holder.addAttentionView.setOnClickListener(v -> onFollowClick(cube,holder,v));
    }

    // Follow click handler
    private void onFollowClick(Cube cube, ViewHolder holder, View item) {
        if (!localOnly) {
            HttpCallback<ApiResult> cb = new HttpCallback<ApiResult>() {
                @Override
                public void onFailure(SNBFClientException ex) {
                    ToastUtils.showError(ex);
                }

                @Override
                public void onSuccess(ApiResult result) {
                    // The model flag flips only after the server reports success, so a failed or
                    // rejected call leaves the row unchanged.
                    if (result.isSuccess()) {
                        cube.setFollowing(!cube.isFollowing());
                        if (cube.isFollowing()) {
                            // Only a new follow triggers the helper; an unfollow just swaps the
                            // buttons and shows its toast.
                            LikeHelper.onFollowSuccess(activity);
                        }
                        updateFollowState(holder, cube, true);
                    } else {
                        ToastUtils.showToast(activity.getString(R.string.operation_failed));
                    }
                }
            };
            // The current flag picks the request: a followed cube is unfollowed, otherwise it is
            // followed, with 3 passed through unchanged.
            if (cube.isFollowing()) {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().unfollowCube(cube.getSymbol(), cb);
            } else {
                ApiManager.peekInstance();
                ApiManager.getHttpClient().followCube(cube.getSymbol(), 3, cb);
            }
        } else {
            // Local mode rebinds every row rather than one, and shows no toast because binding
            // calls updateFollowState with false.
            cube.setFollowing(!cube.isFollowing());
            notifyDataSetChanged();
        }
    }

    // Update follow button state
    private void updateFollowState(ViewHolder holder, Cube cube, boolean showToast) {
        // Exactly one of the two buttons is visible; showToast is true only after a completed
        // server-side follow change.
        if (cube.isFollowing()) {
            holder.followedBtn.setVisibility(View.VISIBLE);
            holder.followBtn.setVisibility(View.GONE);
            if (showToast) ToastUtils.showToast(R.string.follow_success);
        } else {
            holder.followedBtn.setVisibility(View.GONE);
            holder.followBtn.setVisibility(View.VISIBLE);
            if (showToast) ToastUtils.showToast(R.string.cancel_follow);
        }
    }

    // ViewHolder 用于复用
    public static class ViewHolder extends BaseViewHolder {
        TextView nameView;
        TextView codeView;
        LinearLayout addAttentionView;
        TextView followBtn;
        TextView followedBtn;
        ImageView typeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stockName);
            codeView = itemView.findViewById(R.id.stockCode);
            addAttentionView = itemView.findViewById(R.id.add_attention);
            followBtn = itemView.findViewById(R.id.follow_btn);
            followedBtn = itemView.findViewById(R.id.followed_btn);
            typeIcon = itemView.findViewById(R.id.stock_type_icon);
        }
    }
}

/*
 * Renders the timeline footer row in one of two styles: a tap-to-refresh marker for category 9997,
 * or an end-of-list message. The message takes its text from status data when present, and that
 * row can then open network help.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.R;
import com.sollenex.android.common.NetworkHelpActivity;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class RefreshFooterProvider extends BaseItemProvider {

    private TextView titleView;
    /**
     * Supplies the activity for theme lookups and starts NetworkHelpActivity.
     */
    private PublicTimelineItemFragmentV2 fragment;

    public RefreshFooterProvider(@NonNull PublicTimelineItemFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public void bind(BaseViewHolder helper, final PublicTimeline status, final int pos) {
        bindViews(helper);

        // The marker gets the highlight text color, a trailing refresh icon and a themed
        // background. The other branch clears icon and background, so a recycled holder shows
        // neither.
        if (status.getCategory() == 9997) {
            titleView.setText("上次看到这里 点击刷新");
            titleView.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
            Drawable drawable = ResourceUtils.getDrawable(R.drawable.publictimeline_icon_refresh);
            titleView.setCompoundDrawables(null, null, drawable, null);
            titleView.setBackground(ResourceUtils.getThemeDrawable(R.attr.attr_refresh_text_bg, fragment.getActivity()));
        } else {
            // Null or empty data shows the default end-of-list text.
            titleView.setText(TextUtils.isEmpty(status.getData()) ? "见底了，先休息一下吧" : status.getData());
            titleView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, fragment.getActivity()));
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setBackground(null);
        }

        // A footer with data opens network help. The marker's tap, and any other, goes to the row,
        // whose item click refreshes; the listener is cleared because holders are recycled.
        if (status.getCategory() != 9997 && !TextUtils.isEmpty(status.getData())) {
            titleView.setOnClickListener((v) -> {
                openNetworkHelp(v);
            });
        } else {
            titleView.setOnClickListener(null);
            titleView.setClickable(false);
        }
    }

    private void openNetworkHelp(View v) {
        // Started through the fragment, so the fragment must be attached to an activity at tap
        // time.
        fragment.startActivity(new Intent(fragment.getContext(), NetworkHelpActivity.class));
    }

    private void bindViews(BaseViewHolder holder) {
        titleView = holder.getView(R.id.refresh_id);
    }

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.cmy_timeline_refresh;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object status, int position) {
        // Rows routed here must be PublicTimeline, or the cast throws.
        bind(baseViewHolder, (PublicTimeline) status, position);
    }
}

/*
 * Compound view that inflates an empty-state layout into itself, with a network-error block and an
 * empty-data block, each an icon and a text. All constructors end in the three-argument one, which
 * keeps the context and looks up the six children once, so the setters work any time after
 * construction. The setters change only an icon resource or a text and never switch which block is
 * visible.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

public class EmptyView extends RelativeLayout {
    private Context context;
    private ImageView networkErrorIcon;
    private ImageView emptyDataIcon;
    private TextView networkErrorText;
    private TextView emptyDataText;
    private LinearLayout networkErrorLayout;
    private LinearLayout emptyDataLayout;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        // Passing this as root attaches the layout's contents under this view and returns this
        // view, so the lookups below search the inflated children.
        View view = LayoutInflater.from(this.context).inflate(R.layout.widget_empty_view, this);
        this.networkErrorLayout = (LinearLayout) view.findViewById(R.id.network_error_ll);
        this.networkErrorIcon = (ImageView) view.findViewById(R.id.network_error_iv);
        this.networkErrorText = (TextView) view.findViewById(R.id.network_error_tv);
        this.emptyDataLayout = (LinearLayout) view.findViewById(R.id.empty_data_ll);
        this.emptyDataIcon = (ImageView) view.findViewById(R.id.empty_data_iv);
        this.emptyDataText = (TextView) view.findViewById(R.id.empty_data_tv);
    }

    public void setEmptyDataIv(int id) {
        this.emptyDataIcon.setImageResource(id);
    }

    public void setEmptyDataTv(String text) {
        this.emptyDataText.setText(text);
    }

    public void setNetWorkErrorIv(int id) {
        this.networkErrorIcon.setImageResource(id);
    }

    public void setNetWorkErrorTv(String text) {
        this.networkErrorText.setText(text);
    }

}

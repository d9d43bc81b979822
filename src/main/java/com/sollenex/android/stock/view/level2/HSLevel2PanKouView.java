/*
 * Hosts two DetailLevel2View sides, a toggle row and two buttons. The expand state is loaded from
 * AppPreferences when the views are built, flipped and saved on each tap of the toggle row, and
 * pushed to both sides by updateExpandState. setLevelData puts the buy side on the left and the
 * sell side on the right. Taps on the two buttons go to an optional OnPanelClickListener.
 */
package com.sollenex.android.stock.view.level2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.stockchart.model.ChartStock;

public class HSLevel2PanKouView extends LinearLayout implements View.OnClickListener {

    private LinearLayout expandView;
    private DetailLevel2View leftView;
    private DetailLevel2View rightView;
    private LinearLayout buttonLayout;
    private TextView allTransactionText;
    private TextView fullPankouText;
    private TextView expandText;
    private ImageView expandIcon;
    /**
     * Stays null until setOnViewClickLinistener is called; button taps are dropped while it is
     * null.
     */
    private OnPanelClickListener viewClickListener;
    private boolean expanded = false;

    public HSLevel2PanKouView(Context context) {
        this(context, null);
    }

    public HSLevel2PanKouView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HSLevel2PanKouView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Inflates the layout into this view; the casts below need those ids to have those types
        // in the layout.
        inflate(getContext(), R.layout.hs_level2_pankou_view, this);
        expandView = (LinearLayout) findViewById(R.id.ll_expand_view);
        leftView = (DetailLevel2View) findViewById(R.id.level2_left);
        rightView = (DetailLevel2View) findViewById(R.id.level2_right);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_level2_button);
        fullPankouText = (TextView) findViewById(R.id.tv_full_pankou);
        allTransactionText = (TextView) findViewById(R.id.tv_all_transaction);
        expandText = (TextView) findViewById(R.id.tv_expand);
        expandIcon = (ImageView) findViewById(R.id.iv_expand);

        expandView.setOnClickListener(this);
        fullPankouText.setOnClickListener(this);
        allTransactionText.setOnClickListener(this);

        // Reading the same key that onClick writes lets the last choice carry over to new
        // instances.
        expanded = AppPreferences.getInstance().getBoolean("stock_hs_level2_pankou_expand", false);
        updateExpandState();
    }

    public void setLevelData(PankouLevelPair data, ChartStock chartStock) {
        // A null pair leaves both sides showing their previous data.
        if (data == null) return;

        //买方放左侧，卖方放右侧
        leftView.setData(data.secondSide, chartStock);
        rightView.setData(data.firstSide, chartStock);
    }

    public void setMarket(String symbolOrMarket, boolean isHK) {
        // Either branch gives each side 8 rows and hides the button row.
        if (symbolOrMarket != null && symbolOrMarket.startsWith("SZ")) {
            leftView.setMaxLine(8);
            rightView.setMaxLine(8);
            buttonLayout.setVisibility(View.GONE);
        } else {
            leftView.setMaxLine(8);
            rightView.setMaxLine(8);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_expand_view) {
            // Flip, save, then refresh, so the stored value matches what is shown.
            expanded = !expanded;
            AppPreferences.getInstance().putBoolean("stock_hs_level2_pankou_expand", expanded);
            updateExpandState();
        } else if (id == R.id.tv_all_transaction || id == R.id.tv_full_pankou) {
            if (viewClickListener != null) {
                viewClickListener.onPanelClick(v);
            }
        }
    }

    private void updateExpandState() {
        // When expanded, the label is set to 展开 with a down arrow and each side hides its grid;
        // otherwise it reads 收起 with an up arrow and the grids are shown.
        if (expanded) {
            expandText.setText("展开");
            expandIcon.setImageResource(R.drawable.arrow_down);
        } else {
            expandText.setText("收起");
            expandIcon.setImageResource(R.drawable.arrow_up);
        }
        leftView.setExpand(expanded);
        rightView.setExpand(expanded);
    }

    public interface OnPanelClickListener {
        void onPanelClick(View v);
    }

    /**
     * Passing null stops forwarding button taps.
     */
    public void setOnViewClickLinistener(OnPanelClickListener listener) {
        this.viewClickListener = listener;
    }

}

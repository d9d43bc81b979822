/*
 * Holds the display flags that PankouView reads when drawing its order book, detail list and
 * level2 buttons. Callers chain the with* setters and then call apply(). apply() hands control to
 * the owning view's applyBuilderState, which also writes level2Available, level2Mode, tradeEnabled
 * and marketSupported back into this object. The two is* checks combine those flags to decide
 * which level2 button the view shows.
 */
package com.sollenex.android.stockchart.view.pankou;

import com.sollenex.android.stockchart.view.pankou.listener.LoadMoreListener;
import com.sollenex.android.stockchart.view.pankou.listener.PricePickListener;

public class PanKouBuilder {

    //是否处于level2模式
    public boolean level2Mode = false;
    //是否开启了level2
    public boolean level2Available = false;

    //level2是否可用，不可用时提示去设置主设备
    public boolean tradeEnabled = true;

    //是否需要显示盘口按钮
    public boolean showPankou = true;

    //是否可以免费领取
    public boolean freeTrial = false;

    // 是否需要记住盘口展开或者收起的状态, 默认不需要
    public boolean expandState = false;

    // level2按钮的tag
    public String freeTrialTag = "";

    // level2按钮的文案
    public String freeTrialText = "";

    public boolean supported = false;

    /**
     * Shows the full-pankou button, but only in level2 mode and only while the details are
     * expanded.
     */
    public boolean showFullPankou = false;

    public boolean interceptTouch = true;

    /**
     * Cleared after the daily level2-connected toast has been shown, so it appears once per
     * builder.
     */
    public boolean connectTipShown = true;

    public boolean marketSupported = false;	//当前个股是否支持level2行情

    public PricePickListener pricePickListener;

    public LoadMoreListener loadMoreListener;

    private PankouView view;

    public PanKouBuilder(PankouView view) {
        this.view = view;
    }

    public PanKouBuilder withShowPankou(boolean show) {
        this.showPankou = show;
        return this;
    }

    public PanKouBuilder withExpandState(boolean expand) {
        this.expandState = expand;
        return this;
    }

    public PanKouBuilder withFreeTrial(boolean free, String freeTrialText, String tag) {
        this.freeTrial = free;
        this.freeTrialText = freeTrialText;
        this.freeTrialTag = tag;
        return this;
    }

    // 是否支持level2的展示
    public PanKouBuilder withSupported(boolean supported) {
        this.supported = supported;
        return this;
    }

    public PanKouBuilder withInterceptTouch(boolean intercept) {
        this.interceptTouch = intercept;
        return this;
    }

    /**
     * True only when level2 is not yet on, display is supported and a free trial is offered; the
     * view then shows the trial button.
     */
    public boolean isLevel2Ready() {
        return !level2Available && supported && freeTrial;
    }

    /**
     * False only when level2 is off, supported is true and tradeEnabled is false, e.g. (false,
     * true, false) gives false and the view shows the main-device button.
     */
    public boolean isAvailableNow() {
        return level2Available || !supported || tradeEnabled;
    }

    public PanKouBuilder withLegacyFlag(boolean legacy) {
        return this;
    }

    /**
     * Does nothing when no view was given.
     */
    public void apply() {
        if (view != null) {
            view.applyBuilderState();
        }
    }
}

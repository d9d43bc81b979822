/*
 * Base callback class for chart settings and interactions. Every method is a no-op, and both
 * setting getters return null. A subclass overrides only the events it cares about. Callers must
 * therefore handle null settings when a getter is not overridden.
 */
package com.sollenex.android.stockchart.fragment.listener.chart;

import android.view.View;

import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.view.pankou.PanKouClickViewEnum;

public abstract class ChartSettingsAdapter {

    public KlineSetting getKlineSetting() {
        return null;
    }

    public KlineTimeSharingSetting getTimeSharingSetting() {
        return null;
    }

    //切换指标
    public void onIndexChanged(int tag) {

    }

    //点击事件
    public void onViewClick(View view) {

    }

    //切换五档
    public void onPanKouClick(View v, PanKouClickViewEnum nowType) {

    }

    //重置设置
    public void onReset() { }

    //分时图tab事件
    public void onTabSelected(String tabType) { }

}

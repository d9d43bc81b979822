package com.sollenex.android.stockchart.view.pankou.listener;

import com.sollenex.android.stockchart.view.pankou.PanKouBuilder;

/**
 * Sets up a chart's order-book builder when the chart hands it over.
 */
public interface PankouBuilderCallback {
    void onBuild(PanKouBuilder builder);
}

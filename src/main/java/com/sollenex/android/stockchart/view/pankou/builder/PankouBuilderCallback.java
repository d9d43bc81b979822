package com.sollenex.android.stockchart.view.pankou.builder;

import com.sollenex.android.stockchart.view.pankou.PanKouBuilder;

/**
 * Receives a chart's order-book builder once the chart's views exist, to set it up and apply it.
 */
public interface PankouBuilderCallback {
    void onBuilderReady(PanKouBuilder builder);
}

/*
 * Opens a fixed portfolio URL through UrlRouter. A portfolio whose id is -16 gets the second URL,
 * while null or any other portfolio gets the first.
 */
package com.sollenex.android.stock.ui;

import android.content.Context;

import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.stock.model.Portfolio;

public class PortfolioLinkHelper {

    public static void openLink(Portfolio portfolio, Context context) {
        String url = "http://funds.example";
        if (portfolio != null && portfolio.getId() == -16) {
            url = "https://app.example/f/home";
        }
        UrlRouter.open(url, context);
    }
}

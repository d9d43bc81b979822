/*
 * Activity base for the stock module that applies the module's day or night theme.
 */
package com.sollenex.stock;

import com.sollenex.temp.AppBaseActivity;

public class StockModuleBaseActivity extends AppBaseActivity {
    @Override
    protected void initAppRouter() {
        setTheme(ThemeManager.getInstance().getThemeResId());
    }
}

package com.sollenex.stock;

import android.content.Intent;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.MainActivity;

/**
 * The stock module's entry into the app: the intent that leads to the app's stock screens.
 */
public class StockModule {

    private static final StockModule INSTANCE = new StockModule();

    /**
     * Opens the main screen on its portfolio tab.
     */
    private final IntentCreator intentCreator = new IntentCreator() {
        @Override
        public Intent createIntent() {
            return new Intent(AppEngine.getInstance().getAppContext(), MainActivity.class)
                    .putExtra("extra_tab", MainActivity.TAB_PORTFOLIO)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    };

    private StockModule() {
    }

    public static StockModule getInstance() {
        return INSTANCE;
    }

    public IntentCreator getIntentCreator() {
        return intentCreator;
    }

    public interface IntentCreator {
        Intent createIntent();
    }
}

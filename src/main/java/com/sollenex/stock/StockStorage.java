/*
 * Lazily creates a single key-value store for the stock module. It is backed by BaseStorage under
 * a fixed storage name and uses the context held in AppContextHolder.
 */
package com.sollenex.stock;

import android.content.Context;

import com.rensara.framework.AppContextHolder;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.KeyValueStorage;

public class StockStorage {
    private static KeyValueStorage storage;

    public static KeyValueStorage getStorage() {
        // The first call creates the store and later calls reuse it.
        if (storage == null) {
            storage = new DefaultStockStorage(AppContextHolder.context);
        }
        return storage;
    }

    private static class DefaultStockStorage extends BaseStorage {
        protected DefaultStockStorage(Context context) {
            super(context);
        }

        @Override
        protected String getStorageName() {
            // BaseStorage receives this as the name of the stock store.
            return "storage_stock_default_name";
        }
    }
}

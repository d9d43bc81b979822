// Replacement for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): the item providers of an adapter by view type.
package com.chad.library.adapter.base.util;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ProviderDelegate {

    private final SparseArray<BaseItemProvider> providers = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        if (provider == null) throw new IllegalArgumentException("provider is null");
        if (providers.get(provider.viewType()) == null) providers.put(provider.viewType(), provider);
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return providers;
    }
}

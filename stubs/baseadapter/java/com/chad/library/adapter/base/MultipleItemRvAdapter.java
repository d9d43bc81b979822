// Replacement for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): an adapter whose view types each have a provider.
package com.chad.library.adapter.base;

import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

/**
 * Subclasses say each item's view type ({@link #getViewType}) and register one
 * {@link BaseItemProvider} a type in {@link #registerItemProvider}; {@link #finishInitialize} must
 * be called once that can run. Each provider lays out, binds and handles taps of its type.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate;
    private SparseArray<BaseItemProvider> providers;

    public MultipleItemRvAdapter(@Nullable List<T> data) {
        super(data);
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        setMultiTypeDelegate(new MultiTypeDelegate<T>() {
            @Override
            protected int getItemType(T t) {
                return getViewType(t);
            }
        });
        registerItemProvider();
        providers = mProviderDelegate.getItemProviders();
        for (int i = 0; i < providers.size(); i++) {
            BaseItemProvider provider = providers.valueAt(i);
            provider.mData = mData;
            getMultiTypeDelegate().registerItemType(providers.keyAt(i), provider.layout());
        }
    }

    @Override
    public void setNewData(List<T> data) {
        super.setNewData(data);
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) providers.valueAt(i).mData = mData;
        }
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        V holder = super.onCreateDefViewHolder(parent, viewType);
        BaseItemProvider provider = providers == null ? null : providers.get(viewType);
        if (provider != null) provider.mContext = parent.getContext();
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(final V helper, final T item) {
        final BaseItemProvider provider = providers.get(helper.getItemViewType());
        if (provider == null) return;
        provider.mContext = helper.itemView.getContext();
        final int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        provider.convert(helper, item, position);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = helper.getLayoutPosition() - getHeaderLayoutCount();
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(MultipleItemRvAdapter.this, v, at);
                } else {
                    provider.onClick(helper, item, at);
                }
            }
        });
        // Unlike the library, which passes long presses to the provider only when no long-click
        // listener is set on the adapter, this stub always binds the provider's onLongClick. An
        // adapter-level long-click listener therefore does not run for these rows.
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return provider.onLongClick(helper, item, helper.getLayoutPosition() - getHeaderLayoutCount());
            }
        });
    }
}

// Replacement for smilehacker lego (not served by any registry): makes and binds the items of one model type.
package com.smilehacker.lego;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One kind of item of a {@link LegoAdapter}. Its models are the classes nested in the component's
 * class; a component with no nested model class takes any model.
 */
public abstract class LegoComponent {

    public abstract RecyclerView.ViewHolder getViewHolder(ViewGroup container);

    public abstract void onBindData(RecyclerView.ViewHolder viewHolder, Object model);

    boolean accepts(Object model) {
        Class<?> owner = model == null ? null : model.getClass().getEnclosingClass();
        return owner == getClass() || getClass().getDeclaredClasses().length == 0;
    }
}

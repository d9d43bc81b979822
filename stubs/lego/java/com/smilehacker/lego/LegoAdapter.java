// Replacement for smilehacker lego (not served by any registry): a RecyclerView adapter built of components.
package com.smilehacker.lego;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.smilehacker.lego.annotation.LegoField;
import com.smilehacker.lego.annotation.LegoIndex;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of models, each through the registered component that takes it. With diffing on,
 * new data is compared with the old by the models' {@link LegoIndex} field (same item) and
 * {@link LegoField} fields (same content), and only the changed items are redrawn.
 */
public class LegoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LegoComponent> components = new ArrayList<>();
    private List<Object> data = new ArrayList<>();
    private boolean diffUtilEnabled = false;

    public void setDiffUtilEnabled(boolean enabled) {
        diffUtilEnabled = enabled;
    }

    public void register(LegoComponent component) {
        components.add(component);
    }

    public List<Object> getData() {
        return data;
    }

    public void commitData(List<?> models) {
        final List<Object> old = data;
        final List<Object> fresh = new ArrayList<Object>(models);
        data = fresh;
        if (!diffUtilEnabled) {
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return fresh.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return sameFields(old.get(oldPosition), fresh.get(newPosition), LegoIndex.class);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return sameFields(old.get(oldPosition), fresh.get(newPosition), LegoField.class);
            }
        }).dispatchUpdatesTo(this);
    }

    private static boolean sameFields(Object a, Object b, Class<? extends java.lang.annotation.Annotation> marker) {
        if (a == null || b == null || a.getClass() != b.getClass()) return a == b;
        boolean any = false;
        for (Field field : a.getClass().getDeclaredFields()) {
            if (!field.isAnnotationPresent(marker)) continue;
            any = true;
            field.setAccessible(true);
            try {
                Object x = field.get(a);
                Object y = field.get(b);
                if (x == null ? y != null : !x.equals(y)) return false;
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return any || a.equals(b);
    }

    @Override
    public int getItemViewType(int position) {
        Object model = data.get(position);
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i).accepts(model)) return i;
        }
        throw new IllegalStateException("no component takes " + model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return components.get(viewType).getViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        components.get(holder.getItemViewType()).onBindData(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

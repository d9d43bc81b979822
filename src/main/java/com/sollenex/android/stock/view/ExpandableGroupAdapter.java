/*
 * Abstract RecyclerView adapter that flattens groups and their children into one list of rows,
 * where each group is a header row followed, when expanded, by its child rows. Subclasses supply
 * counts, holders and binding; the adapter maps each flat position back to a group and child index
 * through locateItem, which both getItemViewType and onBindViewHolder call. Per-group expanded
 * flags live in expandedStates and default to expanded. Tapping a group header flips its flag,
 * calls the expand or collapse hook and the optional toggle listener, and refreshes the whole
 * list.
 */
package com.sollenex.android.stock.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.framework.log.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableGroupAdapter<GroupVH extends RecyclerView.ViewHolder, ChildVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter{

    /**
     * View-type codes: a negative child index marks a group header and anything else a child;
     * subclasses may replace TYPE_CHILD through getChildViewType.
     */
    private static int TYPE_CHILD = 10001;
    private static int TYPE_GROUP = -10000;
    protected List<Boolean> expandedStates = new ArrayList<>();
    private boolean expandable = true;
    private GroupToggleListener toggleListener;

    /**
     * The given list is kept, not copied, and getItemCount adds or removes entries in it, so the
     * caller's list changes as well.
     */
    public void setExpandedStates(List<Boolean> statsList){
        this.expandedStates = statsList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.INSTANCE.d("lmn onCreateViewHolder() type: "+viewType);
        if(viewType == TYPE_GROUP){
            return createGroupViewHolder(parent);
        }
        return createChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.INSTANCE.d("lmn onBindViewHolder() " + position);
        int[] index = locateItem(position);
        int type = getItemViewType(position);
        if(type == TYPE_GROUP){
            // The listener captures the indexes at bind time; toggleGroup ends with
            // notifyDataSetChanged, so every row is rebound and the captured index stays current.
            holder.itemView.setOnClickListener(v -> ExpandableGroupAdapter.this.onGroupClick(holder, index, v));
            bindGroupViewHolder((GroupVH) holder, index[0]);
        }else{
            bindChildViewHolder((ChildVH) holder, index[0], index[1], type);
        }
    }


    private void onGroupClick(RecyclerView.ViewHolder holder, int[] index, View view){
        toggleGroup((GroupVH) holder, index[0]);
    }

    private void toggleGroup(GroupVH holder, int groupIndex){
        if(!expandable){
            return;
        }
        // An out-of-range group index is ignored without any callback.
        if(groupIndex < expandedStates.size()) {
            boolean status = expandedStates.get(groupIndex);
            expandedStates.set(groupIndex, !status);
            onGroupToggled(holder, groupIndex, !status);
            // Group and child positions all shift after a toggle, so the whole list is refreshed
            // instead of an item range.
            notifyDataSetChanged();
        }
    }

    /**
     * status is the group's new state: true when it was just expanded.
     */
    private void onGroupToggled(GroupVH holder, int groupIndex, boolean status){
        if(status){
            onGroupExpanded(holder, groupIndex);
            if(toggleListener != null){
                toggleListener.onGroupExpanded(groupIndex);
            }
        }else {
            onGroupCollapsed(holder, groupIndex);
            if(toggleListener != null){
                toggleListener.onGroupCollapsed(groupIndex);
            }
        }
    }

    @Override
    public final int getItemCount() {
        ensureExpandedSize(getGroupCount());
        int childrenCount = 0;
        for(int i=0; i < getGroupCount(); i++){
            if(i < expandedStates.size() && expandedStates.get(i)) {
                childrenCount += getChildCount(i);
            }
        }
        int size = childrenCount + getGroupCount();
        // The state list is resized to the row count, not the group count; entries past the last
        // group are not read. Every group has a state before children are counted, so an empty
        // list counts all groups as expanded from the first call on.
        ensureExpandedSize(size);
        Logger.INSTANCE.d("lmn getItemCount() " + size);
        return  size;
    }

    /**
     * An empty list is filled with size true entries; otherwise it is cut from the end or padded
     * with true until its length equals size.
     */
    private void ensureExpandedSize(int size){
        if(expandedStates.isEmpty()){
            for(int i=0;i < size; i++){
                expandedStates.add(true);
            }
        }else if(expandedStates.size() != size){
            if(expandedStates.size() > size){
                while (expandedStates.size() > size){
                    expandedStates.remove(expandedStates.size()-1);
                }
            }else{
                while (expandedStates.size() < size){
                    expandedStates.add(true);
                }
            }
        }
    }

    /**
     *
     * @param index item index
     * @return int[2] contain two value, the first is group index, the second is child index
     */
    private int[] locateItem(int index){
        // Position 0 is always the header of group 0.
        if(index == 0){
            return new int[]{0, -1};
        }
        // Turns the position into a 1-based row number so it can be compared with the running row
        // count itemIndex.
        index += 1;
        int itemIndex = 0;
        for(int i=0; i < getGroupCount(); i++){
            if(i < expandedStates.size() && expandedStates.get(i)) {
                itemIndex += 1;
                if(itemIndex == index){
                    return new int[]{i, -1};
                }
                int childCount = getChildCount(i);
                itemIndex += childCount;
                if(itemIndex == index ){
                    return new int[]{i, childCount-1};
                }
                if(itemIndex > index){
                    // Worked example: group 0 expanded with 3 children and position 2 gives index
                    // 3; after the header itemIndex is 1, after the children 4, and 4 > 3 gives
                    // child 3 - (4 - 3) - 1 = 1, which is row 2 after header and child 0.
                    return new int[]{i, childCount - (itemIndex - index)-1};
                }
            }else{
                // A collapsed group contributes only its header row.
                itemIndex += 1;
                if(itemIndex == index){
                    return new int[]{i, -1};
                }
            }
        }
        // Positions past the last row yield {-1, -1}, which typeOfLocation reports as a group
        // header.
        return new int[]{-1, -1};
    }

    private int typeOfLocation(int[] location){
        if (location[1] < 0) {
            return TYPE_GROUP;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    final public int getItemViewType(int position) {
        int[] location = locateItem(position);
        int type = typeOfLocation(location);
        if(type == TYPE_CHILD){
            // Subclasses receive the child's index within its group, not the group index or the
            // flat position.
            return getChildViewType(location[1]);
        }
        return type;
    }

    public int getChildViewType(int index){
        return TYPE_CHILD;
    }

    abstract public int getGroupCount();

    abstract public int getChildCount(int groupIndex);

    abstract public GroupVH createGroupViewHolder(@NonNull ViewGroup parent);

    abstract public ChildVH createChildViewHolder(@NonNull ViewGroup parent, int viewType);

    abstract public void bindGroupViewHolder(@NonNull GroupVH viewHolder, int position);

    abstract public void bindChildViewHolder(@NonNull ChildVH viewHolder, int groupIndex, int position, int viewType);

    protected void onGroupExpanded(GroupVH holder, int index){}

    protected void onGroupCollapsed(GroupVH holder, int index){}

    public void setToggleListener(GroupToggleListener listener){
        toggleListener = listener;
    }

    public interface GroupToggleListener{
        void onGroupExpanded(int groupIndex);

        void onGroupCollapsed(int groupIndex);
    }


}

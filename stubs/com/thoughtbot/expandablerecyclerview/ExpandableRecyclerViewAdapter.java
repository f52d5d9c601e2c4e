package com.thoughtbot.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/*
 * Replacement for thoughtbot expandablerecyclerview's adapter (see README, stubs/): one row per
 * group, followed by its children while it is open; a click on a group row opens or closes it.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /** The rows a group takes: its own and, while open, one per child. */
    private int rowsOf(int groupIndex) {
        return 1 + (expanded[groupIndex] ? groups.get(groupIndex).getItems().size() : 0);
    }

    /** Group index and child index (-1 for the group's own row) of a row. */
    private int[] find(int flatPosition) {
        int groupIndex = 0;
        while (flatPosition >= rowsOf(groupIndex)) {
            flatPosition -= rowsOf(groupIndex);
            groupIndex++;
        }
        return new int[]{groupIndex, flatPosition - 1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += rowsOf(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return find(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        final GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGroup(holder);
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = find(position);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, groups.get(at[0]));
        } else {
            onBindChildViewHolder((CVH) holder, position, groups.get(at[0]), at[1]);
        }
    }

    /** Opens the holder's group below its row, or closes it if it is open. */
    private void toggleGroup(GVH holder) {
        int position = holder.getAdapterPosition();
        int groupIndex = find(position)[0];
        int children = groups.get(groupIndex).getItems().size();
        expanded[groupIndex] = !expanded[groupIndex];
        if (expanded[groupIndex]) {
            notifyItemRangeInserted(position + 1, children);
            holder.expand();
        } else {
            notifyItemRangeRemoved(position + 1, children);
            holder.collapse();
        }
    }
}

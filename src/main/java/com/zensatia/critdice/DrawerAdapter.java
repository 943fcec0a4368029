package com.zensatia.critdice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter class for drawer list items.
 */
public class DrawerAdapter extends RecyclerView.Adapter {

    private List<DrawerItem> items;
    private int selectedPosition;
    /**
     * Package-visible so DrawerRowClickListener can read it at click time. While it is null,
     * clicks are ignored.
     */
    DrawerListener itemListener;
    private int unselectedValue = -1;

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    public void setItemListener(DrawerListener listener) {
        itemListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        holder = new ItemViewHolder(v);
        // The listener keeps the holder, not a bound position, because one view is rebound to
        // different rows.
        v.setOnClickListener(new DrawerRowClickListener(this, holder));
        return holder;

    }

    /**
     * Shows the title with the icon to the left of the label; a null icon leaves no drawable.
     */
    public void bindHolder(final ItemViewHolder holder, int position) {
        holder.label.setText(items.get(position).getTitle());
        holder.label.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((ItemViewHolder) holder, position);
    }

    public void setSelectedPosition(int selectedPosition) {
        // The old position is read before being overwritten, so both old and new are passed to
        // notifyItemChanged.
        int prevPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        this.notifyItemChanged(prevPosition);
        this.notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty drawer.
        return items != null ? items.size() : 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ItemViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.item_name);
        }
    }
}

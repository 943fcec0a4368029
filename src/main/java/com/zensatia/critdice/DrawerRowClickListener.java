/*
 * Click handler for one drawer row, sending its position to the adapter's itemListener.
 */
package com.zensatia.critdice;

import android.view.View;

class DrawerRowClickListener implements View.OnClickListener {
    final DrawerAdapter adapter;
    final DrawerAdapter.ItemViewHolder holder;
    DrawerRowClickListener(DrawerAdapter adapter, DrawerAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(adapter.itemListener != null) {
            // The position is read at click time, so it is the row's current adapter position
            // rather than the one it had when the holder was created.
            adapter.itemListener.onItemSelected(holder.getAdapterPosition());
        }
    }
}

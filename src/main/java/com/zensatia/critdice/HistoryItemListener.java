package com.zensatia.critdice;

import android.view.View;

/**
 * position indexes the adapter's roll list, as read by getRoll.
 */
public interface HistoryItemListener {
	public void onItemClick(View view, int position);
	public void onItemLongClick(View view, int position);
}

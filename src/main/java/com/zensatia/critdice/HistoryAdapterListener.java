/*
 * Notifications for added rolls, rolls removed by position, and wholesale history changes.
 */
package com.zensatia.critdice;

public interface HistoryAdapterListener {
	void onRollAdded(PreviousRoll roll);
	void onRollRemoved(int position);
	void onHistoryChanged();
}

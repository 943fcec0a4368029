/*
 * Deferred action that shows the history menu for a view, reading the roll from the view's tag, so
 * the view must carry a PreviousRoll tag.
 */
package com.zensatia.critdice;

import android.view.View;

class HistoryMenuRunnable implements Runnable {
	final HistoryFragment fragment;
	final View view;

	HistoryMenuRunnable(HistoryFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run() {
		PreviousRoll roll = (PreviousRoll) view.getTag();
		fragment.showHistoryMenu(view, roll);
	}
}

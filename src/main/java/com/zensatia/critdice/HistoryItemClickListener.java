/*
 * Handles taps on history rows. A tap re-rolls the stored input as a fresh dice expression,
 * records the new result in history with the same favorite, and shows it in the fragment's result
 * popup. A long press opens the row's history menu.
 */
package com.zensatia.critdice;

import android.view.View;

class HistoryItemClickListener implements HistoryItemListener {

	final HistoryFragment fragment;

	HistoryItemClickListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, int position) {
		PreviousRoll roll = fragment.historyAdapter.getRoll(position);
		String input = roll.getResult().getInputText();
		DiceExpression expression = new DiceExpression(input);
		Favorite matchFavorite = roll.getFavorite();
		RollResult result = expression.buildResult();
		MainActivity.getHistoryDataSource().addHistory(new PreviousRoll(result, matchFavorite));
		// The popup is created on first use and reused by later taps.
		if (fragment.resultPopup == null) {
			fragment.resultPopup = new ResultPopup(fragment.getView());
		}
		if (matchFavorite != null) {
			fragment.resultPopup.showResult(result, matchFavorite.getCategory() + " - " + matchFavorite.getName());
		} else {
			fragment.resultPopup.showResult(result, "");
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {
		PreviousRoll roll = fragment.historyAdapter.getRoll(position);
		fragment.showHistoryMenu(view, roll);
	}
}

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
		DiceExpression dn = new DiceExpression(input);
		Favorite matchFavorite = roll.getFavorite();
		RollResult rr = dn.buildResult();
		MainActivity.getHistoryDataSource().addHistory(new PreviousRoll(rr, matchFavorite));
		// The popup is created once and reused for later clicks.
		if (fragment.resultPopup == null) {
			fragment.resultPopup = new ResultPopup(fragment.getView());
		}
		if (matchFavorite != null) {
			fragment.resultPopup.showResult(rr, matchFavorite.getCategory() + " - " + matchFavorite.getName());
		} else {
			fragment.resultPopup.showResult(rr, "");
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {
		PreviousRoll roll = fragment.historyAdapter.getRoll(position);
		fragment.showHistoryMenu(view, roll);
	}
}

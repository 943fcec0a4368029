/*
 * Confirms clearing history: dismisses the dialog, empties the shared history data source, then
 * refreshes the fragment's history view so the empty list shows.
 */
package com.zensatia.critdice;

import android.view.View;

class HistoryClearClickListener implements View.OnClickListener {

	final HistoryFragment fragment;
	final SimpleAlertDialog dialog;

	HistoryClearClickListener(HistoryFragment fragment, SimpleAlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		MainActivity.getHistoryDataSource().clear();
		fragment.refreshHistory();
	}
}

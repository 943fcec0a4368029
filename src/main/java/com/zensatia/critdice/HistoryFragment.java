/*
 * Builds the history list on a RecyclerView with a LinearLayoutManager and an adapter given this
 * fragment, and routes row taps through HistoryItemClickListener. The menu and dialog helpers hand
 * each choice to small listener classes that call back into this fragment. refreshHistory only
 * tells the adapter that its data changed.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fourth tab: every roll of this run, newest first. A row rolls again on a tap; its menu button,
 * or a long press, offers remove, clear history and make favorite.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener {
    HistoryAdapter historyAdapter;
    ResultPopup resultPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyAdapter = new HistoryAdapter(this, getActivity());
        historyAdapter.setClickListener(new HistoryItemClickListener(this));
        recyclerView.setAdapter(historyAdapter);
        return view;
    }

    // A row's menu button; the row's roll is in the button's tag.
    @Override
    public void onClick(View view) {
        // Posting defers the menu until handling of the tap has ended.
        view.post(new HistoryMenuRunnable(this, view));
    }

    void showHistoryMenu(View view, PreviousRoll roll) {
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.inflate(R.menu.menu_history);
        menu.setOnMenuItemClickListener(new HistoryMenuItemListener(this, roll));
        menu.show();
    }

    void confirmClearHistory() {
        SimpleAlertDialog dialog = new SimpleAlertDialog();
        // Each listener receives the dialog itself, so the dialog needs no field on the fragment
        // to be dismissed.
        dialog.setNegativeListener(new HistoryCancelClickListener(this, dialog));
        dialog.setPositiveListener(new HistoryClearClickListener(this, dialog));
        String message = getString(R.string.clear_history_confirmation);
        dialog.setMessage(message);
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setPositiveText(getString(R.string.yes));
        // The confirmation text is also the fragment tag.
        dialog.show(getActivity().getSupportFragmentManager(), message);
    }

    void refreshHistory() {
        // Redraws every row instead of animating a single insert or removal.
        historyAdapter.notifyDataSetChanged();
    }
}

/*
 * Keeps rolls in memory only, adding at index 0 so position 0 is always the latest. Each add
 * notifies every listener with onRollAdded and then onHistoryChanged. A removal sends only
 * onRollRemoved with the old position, and clear sends only onHistoryChanged.
 */
package com.zensatia.critdice;

import java.util.ArrayList;
import java.util.List;

/**
 * The rolls made while the app runs, newest first. Listeners hear of each change, so an open list
 * follows it.
 */
public class HistoryDataSource {
    private final List<PreviousRoll> history = new ArrayList<>();
    private final List<HistoryAdapterListener> listeners = new ArrayList<>();

    public void addListener(HistoryAdapterListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the live list, so changes made through it reach no listener.
     */
    public List<PreviousRoll> getHistory() {
        return history;
    }

    public int getSize() {
        return history.size();
    }

    public void addHistory(PreviousRoll roll) {
        history.add(0, roll);
        for (HistoryAdapterListener listener : listeners) {
            listener.onRollAdded(roll);
            listener.onHistoryChanged();
        }
    }

    public void removeHistory(PreviousRoll roll) {
        // indexOf uses equals, so the first equal roll is removed; a roll that is not in the list
        // changes nothing and notifies no one.
        int position = history.indexOf(roll);
        if (position >= 0) {
            history.remove(position);
            for (HistoryAdapterListener listener : listeners) {
                listener.onRollRemoved(position);
            }
        }
    }

    public void clear() {
        history.clear();
        for (HistoryAdapterListener listener : listeners) {
            listener.onHistoryChanged();
        }
    }
}

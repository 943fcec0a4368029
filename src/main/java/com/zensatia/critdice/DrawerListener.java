/*
 * Callbacks for a drawer row being chosen by position, and for the drawer opening and closing.
 */
package com.zensatia.critdice;

public interface DrawerListener {
    void onItemSelected(int position);
    void onDrawerOpened();
    void onDrawerClosed();
}

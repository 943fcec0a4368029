/*
 * Gives every tab indicator the same color, read from the dialog's resources, whatever the tab
 * position.
 */
package com.zensatia.critdice;

class DiceTabColorizer implements SlidingTabLayout.TabColorizer {
    final SelectDiceDialog dialog;
    DiceTabColorizer(SelectDiceDialog selectDiceDialog) {
        dialog = selectDiceDialog;
    }
    @Override
    public int getIndicatorColor(int position) {
        return dialog.getResources().getColor(R.color.tab_scroll_color);
    }
}

/*
 * Forwards a checkbox being checked to the adapter's listeners, along with the row position
 * captured when the row was bound.
 */
package com.zensatia.critdice;

import android.widget.CompoundButton;

class SingleChoiceListener implements CompoundButton.OnCheckedChangeListener
{
  final SingleChoiceAdapter<?> adapter;
  final int           position;

  SingleChoiceListener(SingleChoiceAdapter<?> singleChoiceAdapter, int position)
  {
    this.adapter  = singleChoiceAdapter;
    this.position = position;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Unchecking is ignored; only the checked state notifies.
    if(isChecked)
    {
      for(OnChoiceListener listener : adapter.listeners)
      {
        listener.onChecked(position);
      }
    }
  }
}

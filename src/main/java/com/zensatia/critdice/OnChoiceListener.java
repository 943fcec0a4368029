/*
 * Callback receiving the list position of a choice that became checked.
 */
package com.zensatia.critdice;

public interface OnChoiceListener
{
  void onChecked(int position);
}

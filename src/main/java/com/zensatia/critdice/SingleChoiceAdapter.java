/*
 * Adapts a list of items to rows holding a label and a checkbox, showing each item's toString
 * text. A row being checked is reported to every registered OnChoiceListener through a per-row
 * SingleChoiceListener.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceAdapter<T> extends BaseAdapter
{

  private Context          context;
  private LayoutInflater   inflater;
  private List<T>          items;

  /**
   * Package-private so SingleChoiceListener can read it; listeners are called in the order they
   * were added.
   */
  List<OnChoiceListener>   listeners = new ArrayList<OnChoiceListener>();



  SingleChoiceAdapter(Context context, List<T> items)
  {
    this.context       = context;
    this.items         = items;
    this.inflater      = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void addListener(OnChoiceListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public int getCount()
  {
    return(items.size());
  }

  @Override
  public T getItem(int position)
  {
    return(items.get(position));
  }

  @Override
  public long getItemId(int position)
  {
    // The position doubles as the row id.
    return(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View v;

    // New rows cache their label and checkbox in a tag, so recycled rows skip the view lookups.
    if(convertView == null)
    {
      ViewHolder newHolder = new ViewHolder();

      v = inflater.inflate(R.layout.item_single_choice, parent, false);
      newHolder.label    = (TextView)v.findViewById(R.id.singleitemId);
      newHolder.checkBox = (InertCheckBox)v.findViewById(R.id.singleitemCheckBox);

      v.setTag(newHolder);
    }
    else
    {
      v = convertView;
    }

    ViewHolder holder = (ViewHolder)v.getTag();
    holder.label.setText(items.get(position).toString());
    // Replaced on every bind, because a recycled row would otherwise report the position it showed
    // before.
    holder.checkBox.setOnCheckedChangeListener(new SingleChoiceListener(this, position));

    return(v);
  }

  private static class ViewHolder
  {
    TextView label;
    InertCheckBox checkBox;
  }
}

/*
 * Groups dice sounds into an expandable list with one group per die type and that type's sounds as
 * its children. groupTypes holds the group order, kept sorted, and soundsByType maps each type to
 * its sorted sound list; every add, remove and update keeps the two in step and drops a type once
 * its list is empty. Row views are recycled through view holders; a menu button tap goes to
 * actionListener, and a card tap goes through DiceSoundClickListener to onEditSound. Changes after
 * construction call notifyDataSetChanged, which the constructor skips through the initialized
 * flag.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DiceSoundExpandableAdapter extends BaseExpandableListAdapter {


    /**
     * Package-visible so DiceSoundClickListener can call onEditSound; it is also the click
     * listener for every row's menu button.
     */
    DiceSoundsFragment actionListener;

    private static class GroupViewHolder {
        TextView diceTypeView;
    }

    private static class ChildViewHolder {
        CardView cardView;
        TextView diceValueView;
        TextView soundFileView;
        ImageButton menuButton;
    }

    private Context context;
    /**
     * False while the constructor adds the initial sounds, so addSound notifies only for later
     * additions.
     */
    private boolean initialized = false;
    private HashMap<CommandType, List<DiceSound>> soundsByType;
    private List<CommandType> groupTypes;

    public DiceSoundExpandableAdapter(DiceSoundsFragment listener, Context context, List<DiceSound> sounds) {
        actionListener = listener;
        soundsByType = new HashMap<>();
        groupTypes = new ArrayList<>();
        this.context = context;
        for (DiceSound sound : sounds) {
            addSound(sound);
        }
        initialized = true;
    }

    /**
     * An existing type's list is re-sorted after the append; a new type is added to groupTypes,
     * which is re-sorted so group positions follow CommandType's declaration order.
     */
    public void addSound(DiceSound sound) {
        CommandType diceType = sound.getDiceType();
        if (soundsByType.containsKey(diceType)) {
            List<DiceSound> list = soundsByType.get(diceType);
            list.add(sound);
            Collections.sort(list);
        }
        else {
            groupTypes.add(diceType);
            Collections.sort(groupTypes);
            List<DiceSound> newList = new ArrayList<DiceSound>();
            newList.add(sound);
            soundsByType.put(diceType, newList);
        }
        if (initialized) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by equals from the group of the sound's current type; a type with no group changes
     * nothing but still notifies once initialized.
     */
    public void removeSound(DiceSound sound) {
        CommandType diceType = sound.getDiceType();
        if (soundsByType.containsKey(diceType)) {
            soundsByType.get(diceType).remove(sound);
            if (soundsByType.get(diceType).size() == 0) {
                groupTypes.remove(diceType);
                soundsByType.remove(diceType);
            }
        }
        if (initialized) {
            notifyDataSetChanged();
        }
    }

    /**
     * Handles three cases: the sound is already in its type's group and only needs a refresh; it
     * sits in another group and is moved; or neither, and it replaces the entry with the same dice
     * value in its group. If none of these match, nothing changes and no notification is sent.
     */
    public void updateSound(DiceSound sound) {
        CommandType diceType = sound.getDiceType();
        if (soundsByType.containsKey(diceType)) {
            List<DiceSound> list = soundsByType.get(diceType);
            if (list.contains(sound)) {
                notifyDataSetChanged();
                return;
            }
        }
        // The sound's dice type changed: move it from its old group to the new one
        boolean refreshed = false;
        // Scans the other groups for the sound; the loop breaks right after a move, so groupTypes
        // is not iterated again after it is changed.
        Iterator<CommandType> iter = groupTypes.iterator();
        while (iter.hasNext()) {
            CommandType type = iter.next();
            if (type != diceType) {
                if (soundsByType.get(type).contains(sound)) {
                    soundsByType.get(type).remove(sound);
                    // Emptying the old group removes its type from both structures, as removeSound
                    // does.
                    if (soundsByType.get(type).size() == 0) {
                        groupTypes.remove(type);
                        soundsByType.remove(type);
                    }
                    if (soundsByType.containsKey(diceType)) {
                        soundsByType.get(diceType).add(sound);
                        Collections.sort(soundsByType.get(diceType));
                    }
                    else {
                        groupTypes.add(diceType);
                        Collections.sort(groupTypes);
                        List<DiceSound> newList = new ArrayList<DiceSound>();
                        newList.add(sound);
                        soundsByType.put(diceType, newList);
                    }
                    refreshed = true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        // Otherwise replace the entry with the same dice value in its group
        if (!refreshed && soundsByType.containsKey(diceType)) {
            List<DiceSound> list = soundsByType.get(diceType);
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).getDiceValue() == sound.getDiceValue()) {
                    list.remove(i);
                    list.add(i, sound);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Returns -1 when the type has no group.
     */
    public int indexOfType(CommandType type) {
        return groupTypes.indexOf(type);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<DiceSound> list = soundsByType.get(groupTypes.get(groupPosition));
        return list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final DiceSound sound = (DiceSound) getChild(groupPosition, childPosition);
        ChildViewHolder holder;
        if (view == null) {
            holder = new ChildViewHolder();
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.item_dice_sound, null);
            holder.cardView = (CardView) view.findViewById(R.id.cardViewSound);
            holder.diceValueView = (TextView) view.findViewById(R.id.textViewDiceValue);
            holder.soundFileView = (TextView) view.findViewById(R.id.textViewDiceSoundFile);
            holder.menuButton = (ImageButton) view.findViewById(R.id.imageButtonDiceSoundMenu);
            // One listener serves all menu buttons; each button's tag, set on every bind below,
            // tells it which sound the row shows.
            holder.menuButton.setOnClickListener(actionListener);
            view.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) view.getTag();
        }

        // Values of three digits, such as 100, get 20sp text so they fit; values up to 99 use
        // 24sp.
        if (Integer.toString(sound.getDiceValue()).length() >= 3) {
            holder.diceValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }
        else {
            holder.diceValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
        }
        // The value badge takes its background color from the die type's color resource.
        int color = context.getResources().getColor(sound.getDiceType().getColorId());
        holder.diceValueView.setBackgroundColor(color);
        holder.diceValueView.setText(Integer.toString(sound.getDiceValue()));
        holder.soundFileView.setText(sound.getFormattedSoundFile());
        holder.menuButton.setTag(sound);
        // Kept non-focusable so the button inside the row does not take focus away from the list
        // item.
        holder.menuButton.setFocusable(false);
        holder.menuButton.setFocusableInTouchMode(false);
        // A new listener on each bind, since a recycled card must point at the sound of the row it
        // now shows.
        holder.cardView.setOnClickListener(new DiceSoundClickListener(this, sound));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return soundsByType.get(groupTypes.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTypes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        CommandType diceType = (CommandType) getGroup(groupPosition);
        GroupViewHolder holder;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.item_group_dice_type, null);
            holder = new GroupViewHolder();
            holder.diceTypeView = (TextView) view.findViewById(R.id.textViewDiceType);
            view.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.diceTypeView.setText(diceType.toString());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

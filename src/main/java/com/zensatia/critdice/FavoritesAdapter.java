/*
 * Feeds an expandable list where each group is a category and each child is a favorite. It holds a
 * map from category to favorites plus an alphabetically sorted category list, and the group
 * positions index that list. addFavorite, removeFavorite and updateFavorite keep the map and the
 * list in step, dropping a category once its last favorite leaves. moveUp and moveDown only ask
 * the roll manager to swap sequence numbers with a neighbour; they do not reorder the lists here.
 * Each child row carries click, long-click and menu handlers that report to the owning fragment.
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
import java.util.List;
import java.util.Locale;

public class FavoritesAdapter extends BaseExpandableListAdapter {
    /**
     * Package-visible so FavoriteClickListener and FavoriteLongClickListener can reach
     * onFavoriteClick and onFavoriteLongClick.
     */
    FavoritesFragment fragment;
    private Context context;

    /**
     * Stays false while the constructor fills the lists, so the initial load sends no change
     * notifications.
     */
    private boolean ready=false;
    /**
     * Keys are exactly the entries of categories. Removal code deletes both together when a
     * category empties.
     */
    private HashMap<String,List<Favorite>> favoritesByCategory;
    /**
     * Kept sorted with Collections.sort, so group order is natural String order, which is
     * case-sensitive: "B" comes before "a".
     */
    private List<String> categories;

    public FavoritesAdapter(FavoritesFragment fragment, Context context, List<Favorite> favorites) {
        this.fragment=fragment;
        favoritesByCategory=new HashMap<>();
        categories=new ArrayList<>();
        this.context=context;
        for(Favorite fav:favorites) {
            if(fav.getInput()!=null) {
                addFavorite(fav);
            }
        }
        this.ready=true;
    }

    public void addFavorite(Favorite favorite) {
        // Favorites without an input are skipped here and in the constructor.
        if (favorite.getInput()!=null) {
            String category = favorite.getCategory();
            if (favoritesByCategory.containsKey(category)) {
                // A favorite in an existing category is appended at the end of that category's
                // list.
                favoritesByCategory.get(category).add(favorite);
            } else {
                categories.add(category);
                // The category list is re-sorted on every new category, which shifts the group
                // positions of later categories.
                Collections.sort(categories);
                List<Favorite> favs = new ArrayList<>();
                favs.add(favorite);
                Collections.sort(favs);
                favoritesByCategory.put(category, favs);
            }

            if(ready) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The favorite is found by equals and its neighbour is at index + 1. The caller must pass a
     * favorite that is not last in its category, just as moveUp needs one that is not first.
     */
    public void moveDown(Favorite favorite) {
        List<Favorite> list=favoritesByCategory.get(favorite.getCategory());
        int index=list.indexOf(favorite);
        Favorite neighbour=list.get(index+1);
        MainActivity.getRollManager().swapSequence(favorite,neighbour);
    }

    public void moveUp(Favorite favorite) {
        List<Favorite> list=favoritesByCategory.get(favorite.getCategory());
        int index=list.indexOf(favorite);
        Favorite neighbour=list.get(index-1);
        MainActivity.getRollManager().swapSequence(favorite,neighbour);
    }


    public void removeFavorite(Favorite favorite) {
        String category=favorite.getCategory();
        if(favoritesByCategory.containsKey(category)) {
            List<Favorite> list = favoritesByCategory.get(category);
            // First tries removal by equals. If that finds nothing, it removes the first favorite
            // in the same category whose name matches.
            if(list.contains(favorite)) {
                favoritesByCategory.get(category).remove(favorite);
            }
            else {
                for(Favorite fav:list) {
                    if(fav.getName().equals(favorite.getName())) {
                        list.remove(fav);
                        break;
                    }
                }
            }
            // An emptied category is dropped from both structures so that no group is shown
            // without children.
            if(favoritesByCategory.get(category).size()==0) {
                categories.remove(category);
                favoritesByCategory.remove(category);
            }
        }

        if(ready) {
            notifyDataSetChanged();
        }
    }

    public void updateFavorite(Favorite favorite) {
        boolean found=false;
        String category=favorite.getCategory();
        if(favoritesByCategory.containsKey(category)) {
            List<Favorite> favs = favoritesByCategory.get(category);
            for(int i=0; i<favs.size(); i++) {
                // Matches by id, so a favorite whose category is unchanged only needs its list
                // re-sorted, for example after a rename or a sequence swap.
                if(favs.get(i).getId()==favorite.getId()) {
                    found=true;
                    break;
                }
            }
        }

        if(!found) {
            for(String cat:categories) {
                if(!cat.equals(category)) {
                    //we need to search other categories for the favorite and remove it
                    if (favoritesByCategory.get(cat).contains(favorite)) {
                        favoritesByCategory.get(cat).remove(favorite);
                        if(favoritesByCategory.get(cat).size()==0) {
                            categories.remove(cat);
                            favoritesByCategory.remove(cat);
                        }

                        if (favoritesByCategory.containsKey(category)) {
                            favoritesByCategory.get(category).add(favorite);
                            Collections.sort(favoritesByCategory.get(category));
                        }
                        else {
                            categories.add(category);
                            Collections.sort(categories);
                            List<Favorite> favs = new ArrayList<>();
                            favs.add(favorite);
                            favoritesByCategory.put(category, favs);
                        }

                        notifyDataSetChanged();
                        // Only the first category holding the favorite is handled. Breaking right
                        // away also keeps the removal from, or addition to, categories from
                        // disturbing the ongoing for-each over it.
                        break;
                    }

                }
            }
        }
        else {
            Collections.sort(favoritesByCategory.get(category));
            notifyDataSetChanged();
        }


    }

    public int indexOfCategory(String category) {
        return categories.indexOf(category);
    }

    public int indexOfFavorite(Favorite fav) {
        int index=-1;
        if(favoritesByCategory.containsKey(fav.getCategory())) {
            index=favoritesByCategory.get(fav.getCategory()).indexOf(fav);
        }
        return index;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.favoritesByCategory.get(categories.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions. They change when items move, which is why hasStableIds returns
        // false.
        return childPosition;
    }

    private static class ChildViewHolder {
        CardView cardView;
        TextView colorView;
        TextView nameView;
        TextView commandView;
        ImageButton menuButton;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder = null;
        final Favorite favorite = (Favorite) getChild(groupPosition, childPosition);

        // A recycled row reuses the holder stored in its tag, so views are looked up only once per
        // row. The menu listener is likewise attached only once.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_favorite, null);
            viewHolder.cardView=(CardView)convertView.findViewById(R.id.cardViewFavorite);
            viewHolder.colorView=(TextView)convertView.findViewById(R.id.textViewFavoriteItemColor);
            viewHolder.nameView=(TextView)convertView.findViewById(R.id.textViewFavoriteItemName);
            viewHolder.commandView=(TextView)convertView.findViewById(R.id.textViewFavoriteItemCommand);
            viewHolder.menuButton=(ImageButton)convertView.findViewById(R.id.imageButtonFavoriteMenu);

            viewHolder.menuButton.setOnClickListener(fragment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView
                    .getTag();
        }

        // getDieColor supplies a color resource id, which is turned into the actual color before
        // being painted.
        int background=favorite.getRoller().getDieColor();
        int backgroundColor=context.getResources().getColor(background);
        viewHolder.colorView.setBackgroundColor(backgroundColor);

        // The tag is reset on every bind, so the fragment's menu click handler can read which
        // favorite the recycled row now shows.
        viewHolder.menuButton.setTag(favorite);
        // Keeping the menu button from taking focus prevents it from taking focus away from the
        // list row.
        viewHolder.menuButton.setFocusable(false);
        viewHolder.menuButton.setFocusableInTouchMode(false);
        viewHolder.cardView.setOnClickListener(new FavoriteClickListener(this, favorite));
        viewHolder.cardView.setOnLongClickListener(new FavoriteLongClickListener(this, favorite));

        // Integer.MIN_VALUE marks that no roll total is available, and the number box is then left
        // blank.
        int num=Integer.MIN_VALUE;
        DiceExpression ex=favorite.getRoller();
        if(ex!=null) {
            RollResult result = ex.getResult();
            if (result != null) {
                num = result.getTotal();
            }
        }



        if (num != Integer.MIN_VALUE) {
            String sNum = String.format(Locale.US, "%d", num);
            viewHolder.colorView.setText(sNum);
            // Three or more characters use the smaller 18sp size. For example, 7 shows at 26sp,
            // while 100 or "-15" shows at 18sp.
            if(sNum.length()>=3) {
                viewHolder.colorView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }
            else {
                viewHolder.colorView.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
            }
        } else {
            viewHolder.colorView.setText("");
        }

        viewHolder.nameView.setText(favorite.getName());
        viewHolder.commandView.setText(favorite.getInput());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.favoritesByCategory.get(categories.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    private static class GroupViewHolder {
        TextView categoryView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String category = (String) getGroup(groupPosition);

        GroupViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_group_category, null);

            viewHolder=new GroupViewHolder();
            viewHolder.categoryView=(TextView)convertView.findViewById(R.id.textViewFavoriteCategory);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder=(GroupViewHolder)convertView.getTag();
        }

        // Recycled group rows are rebound by setting only the category text.
        viewHolder.categoryView.setText(category);
        return convertView;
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

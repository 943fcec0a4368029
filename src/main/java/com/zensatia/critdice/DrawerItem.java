/*
 * Drawer row data: a title and an icon, with the icon dimmed when the item is built.
 */
package com.zensatia.critdice;

import android.graphics.drawable.Drawable;

public class DrawerItem {
    private String title;
    private Drawable icon;

    public DrawerItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        if(this.icon != null) {
            // The alpha of 160 out of 255 is applied to the drawable object passed in, not to a
            // copy made here.
            this.icon.setAlpha(160);
        }
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}

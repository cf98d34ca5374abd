/*
 * Copies the items of a given Menu into a new PopupMenu at the anchor, keeping each id and title
 * and using the index as the order. A click passes the item id to whatever listener this object
 * holds at that moment.
 */
package com.braranor.commonview.popup;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Shows a menu's items in a popup at a view and reports the chosen item's id.
 */
public class MenuPopup {
    private final Activity mActivity;
    private OnPopItemClickListener mListener;

    public interface OnPopItemClickListener {
        void onPopItemClick(int itemId);
    }

    public MenuPopup(Activity activity) {
        mActivity = activity;
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mListener = listener;
    }

    public void show(Menu menu, View anchor) {
        // A fresh popup on each show, so nothing from an earlier show carries over.
        PopupMenu popup = new PopupMenu(mActivity, anchor);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only the id and title carry over; icons, check state and sub-menus are not copied,
            // so those start at PopupMenu's defaults.
            popup.getMenu().add(Menu.NONE, item.getItemId(), i, item.getTitle());
        }
        popup.setOnMenuItemClickListener(item -> {
            if (mListener != null) {
                mListener.onPopItemClick(item.getItemId());
            }
            // Returning true marks the click handled even when no listener is set.
            return true;
        });
        popup.show();
    }
}

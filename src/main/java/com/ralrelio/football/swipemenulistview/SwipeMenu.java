/*
 * Holds the menu buttons for one swipeable row together with that row's view type, which a
 * SwipeMenuCreator reads to decide which items to add.
 */
package com.ralrelio.football.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单；viewType 即适配器的 getItemViewType
 */
public class SwipeMenu {
    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list held in the field, so callers can add to it or change it directly.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}

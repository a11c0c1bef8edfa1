/*
 * Callback that fills an empty SwipeMenu with items before its row is built.
 */
package com.ralrelio.football.swipemenulistview;

/**
 * 按 SwipeMenu.getViewType() 为每种行类型往菜单里添加菜单项
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

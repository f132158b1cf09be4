package com.valmefen.moodo.widget.swipemenu;

import java.util.ArrayList;

/**
 * The buttons of one list row's swipe menu, left to right, added by a SwipeMenuCreator.
 */
public class SwipeMenu {
	final ArrayList<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}

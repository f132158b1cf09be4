package com.valmefen.moodo.widget.swipemenu;

import android.content.Context;

/**
 * One button of a swipe menu: a title on a background colour, width in pixels, title size in
 * pixels.
 */
public class SwipeMenuItem {
	int background;
	int width;
	String title;
	int titleColor;
	int titleSize;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}
}

package com.valmefen.moodo.widget.wheel.horizontal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Wheel items from an array, each shown as its text in the text view of the item layout.
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The view of item index, made from the item layout or reusing convertView. */
	public View getItem(int index, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemResource, null);
		}
		((TextView) convertView.findViewById(itemTextResource)).setText(String.valueOf(items[index]));
		return convertView;
	}
}

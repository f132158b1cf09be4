package com.valmefen.moodo.widget.wheel;

import java.util.ArrayList;

/**
 * Wheel items of the whole numbers from minValue to maxValue, each written with format: item 0
 * is minValue.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter {

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		super(values(minValue, maxValue, format));
	}

	private static ArrayList<String> values(int minValue, int maxValue, String format) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = minValue; i <= maxValue; i++) {
			list.add(String.format(format, i));
		}
		return list;
	}
}

package com.valmefen.moodo.widget.wheel.horizontal.adapter;

import android.content.Context;

/**
 * Wheel items of the whole numbers from minValue to maxValue: item 0 is minValue.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, values(minValue, maxValue));
	}

	private static Integer[] values(int minValue, int maxValue) {
		Integer[] values = new Integer[maxValue - minValue + 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = minValue + i;
		}
		return values;
	}
}

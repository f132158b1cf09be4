/*
 * Lays out a plot area inside margins of about one text size. It draws the y labels on evenly
 * spaced grid lines from top to bottom, then one bar per value in equal slots. Each bar is as tall
 * as its value's share of the first y label. initView sets all the data; updateThisData replaces
 * only the values and redraws.
 */
package com.valmefen.moodo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valmefen.moodo.R;

import java.util.ArrayList;

/**
 * Bar chart of the last days: the y labels from the top line down to the base line, one bar per
 * value with its x label beneath, bars scaled so that the top y label reaches the top line.
 */
public class RectView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<String> xTitle = new ArrayList<String>();
	private ArrayList<String> yTitle = new ArrayList<String>();
	private int[] value = new int[0];

	public RectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	public void initView(ArrayList<String> xTitle, ArrayList<String> yTitle, int[] value) {
		this.xTitle = xTitle;
		this.yTitle = yTitle;
		updateThisData(value);
	}

	public void updateThisData(int[] value) {
		this.value = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At least two y labels are needed to divide the height into steps; with fewer, nothing is
		// drawn.
		if (yTitle.size() < 2) {
			return;
		}
		float text = paint.getTextSize();
		// The left margin fits the first y label plus one text size; the labels are right-aligned
		// half a text size left of the axis.
		float left = paint.measureText(yTitle.get(0)) + text;
		float top = text;
		float bottom = getHeight() - text * 2;
		float right = getWidth() - text / 2;
		float step = (bottom - top) / (yTitle.size() - 1);
		paint.setColor(getResources().getColor(R.color.font_9a9a9a));
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < yTitle.size(); i++) {
			float y = top + i * step;
			canvas.drawText(yTitle.get(i), left - text / 2, y + text / 3, paint);
			canvas.drawLine(left, y, right, y, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		// The first y label must parse as an integer and is the value drawn at full height; larger
		// values are capped there. With 100 as the maximum, a value of 40 fills 40% of the height
		// from bottom to top.
		float max = Math.max(1, Integer.parseInt(yTitle.get(0)));
		// With no values, the slot spans the whole width and the loop draws no bars.
		float slot = (right - left) / Math.max(1, value.length);
		for (int i = 0; i < value.length; i++) {
			float center = left + slot * (i + 0.5f);
			if (i < xTitle.size()) {
				paint.setColor(getResources().getColor(R.color.font_9a9a9a));
				canvas.drawText(xTitle.get(i), center, bottom + text * 1.5f, paint);
			}
			paint.setColor(getResources().getColor(R.color.title_bg_blue));
			// Each bar is half a slot wide, centred in its slot.
			canvas.drawRect(center - slot / 4, bottom - (bottom - top) * Math.min(value[i], max) / max,
					center + slot / 4, bottom, paint);
		}
	}
}

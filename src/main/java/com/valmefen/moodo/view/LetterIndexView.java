/*
 * Draws the 28 labels in equal slots down the view and turns each touch's y position into a slot
 * index. onTouchEvent keeps that index in touched, which onDraw reads to paint the letter blue,
 * and clears it on lift or cancel. init must supply a listener before the first touch, since
 * touches call it.
 */
package com.valmefen.moodo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valmefen.moodo.R;
import com.valmefen.moodo.interf.OnTouchLetterIndex;

/**
 * Column of index letters, "!" (the top of the list), A to Z and "#", over the view's height. A
 * touch reports the letter under the finger each time it changes, and the finger's lift reports
 * the end of the touch.
 */
public class LetterIndexView extends View {
	private static final String[] LETTERS = {"!", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchLetterIndex onTouchLetterIndex;
	/**
	 * -1 means no letter is touched.
	 */
	private int touched = -1;

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void init(OnTouchLetterIndex onTouchLetterIndex) {
		this.onTouchLetterIndex = onTouchLetterIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight() / (float) LETTERS.length;
		// Centres each label in its slot: ascent is negative, so (height − ascent − descent) / 2
		// puts the glyph's middle at the slot's middle.
		float baseline = (height - paint.ascent() - paint.descent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == touched ? R.color.font_blue : R.color.font_666666));
			canvas.drawText(LETTERS[i], getWidth() / 2f, i * height + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touched = -1;
			setBackgroundColor(Color.TRANSPARENT);
			onTouchLetterIndex.touchFinish();
		} else {
			// The y position is scaled to a slot and clamped, so a drag above or below the view
			// still reports "!" or "#". y 300 in a 560 px view gives 300 / 560 × 28 = 15, which is
			// "O".
			int index = Math.max(0, Math.min(LETTERS.length - 1,
					(int) (event.getY() / getHeight() * LETTERS.length)));
			// Moves within the same slot report nothing more.
			if (index != touched) {
				touched = index;
				onTouchLetterIndex.touchLetterWhich(LETTERS[index]);
			}
			setBackgroundResource(R.color.gray_20);
		}
		invalidate();
		return true;
	}
}

/*
 * Draws a vertical wheel of the adapter's strings with five rows visible, the current item centred
 * on the wheel_val band. Finger moves and fling steps both go through move. move adds to offset,
 * turns each whole itemHeight into a step of currentItem and tells the listeners, while offset
 * keeps the remainder for drawing. On release a fling starts, and when it ends computeScroll runs
 * a short scroll that returns offset to zero, so the wheel rests on an item. setAttribute must be
 * called before touches or drawing show anything.
 */
package com.valmefen.moodo.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.valmefen.moodo.R;

import java.util.ArrayList;

/**
 * Vertical wheel of text items with the current one in the middle band. A drag moves the items,
 * a fling runs on and the wheel then settles on the nearest item; each change of the current
 * item is reported to the changing listeners.
 */
public class NumericWheelView extends View {
	/**
	 * Sets the preferred height. onDraw draws one extra row above and below this count so rows
	 * slide in without a gap.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter adapter;
	private boolean cyclic;
	private String label;
	private int currentItem;
	/** Pixels the items are moved down from their places. */
	private float offset;
	private float lastY;
	private int lastScrollY;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable centerDrawable;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public interface OnWheelChangedListener {
		void onChanged(NumericWheelView wheel, int oldValue, int newValue);
	}

	public NumericWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// A row is twice the 18sp text size. For example, at 3x density the text is 54 px, a row
		// is 108 px and the wheel asks for 540 px.
		itemHeight = Math.round(paint.getTextSize() * 2);
		scroller = new Scroller(context);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	/**
	 * Sets the items and the label shown beside the current one; position counts from 1, so
	 * position 1 is item 0 (a cyclic wheel takes position 0 as its last item).
	 */
	public void setAttribute(boolean cyclic, int position, String label, ArrayWheelAdapter adapter) {
		this.cyclic = cyclic;
		this.label = label;
		this.adapter = adapter;
		// floorMod keeps a cyclic index in range, so with 12 items position 13 gives item 0. A
		// wheel that is not cyclic clamps instead, so position 0 gives item 0 and position 20
		// gives item 11.
		currentItem = cyclic ? Math.floorMod(position - 1, adapter.getItemsCount())
				: Math.max(0, Math.min(adapter.getItemsCount() - 1, position - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		centerDrawable.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(),
				(int) (centerY + itemHeight / 2f));
		centerDrawable.draw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Subtracting half of ascent plus descent centres the text vertically on centerY.
		float baseline = centerY - (paint.ascent() + paint.descent()) / 2;
		// half is 3, so seven rows are drawn: the two visible on each side of the centre plus one
		// more each way.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = Math.floorMod(index, adapter.getItemsCount());
			} else if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			float y = i * itemHeight + offset;
			// The centre row is drawn dark only while it lies within half a row of the band.
			paint.setColor(getResources().getColor(i == 0 && Math.abs(offset) < itemHeight / 2f
					? R.color.font_333333 : R.color.font_9a9a9a));
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + y, paint);
		}
		if (label != null && label.length() > 0) {
			paint.setColor(getResources().getColor(R.color.font_333333));
			float valueWidth = paint.measureText(adapter.getItem(currentItem));
			paint.setTextAlign(Paint.Align.LEFT);
			// The label is drawn left-aligned, 4 px past the right edge of the centred current
			// value.
			canvas.drawText(label, getWidth() / 2f + valueWidth / 2 + 4, baseline, paint);
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			// Keeps parents such as a scrolling container from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			move(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			lastScrollY = 0;
			// The fling runs on the y axis from 0, bounded to 100 rows each way. computeScroll
			// feeds each change in its position to move.
			scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0,
					-itemHeight * 100, itemHeight * 100);
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			move(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			if (scroller.isFinished()) {
				lastScrollY = 0;
				// When a scroll ends, an offset under one pixel is dropped. Otherwise a 200 ms
				// scroll moves by -offset so an item lands on the band, and the next finish finds
				// the offset near zero.
				if (Math.abs(offset) >= 1) {
					scroller.startScroll(0, 0, 0, -Math.round(offset), 200);
				} else {
					offset = 0;
				}
			}
			postInvalidateOnAnimation();
		}
	}

	/** Moves the items by dy pixels; each whole item passed changes the current item. */
	private void move(float dy) {
		offset += dy;
		// The cast truncates toward zero, so only whole rows count. For example, with itemHeight
		// 108 and offset 250, steps is 2, currentItem drops by 2 and 34 remains. Moving down
		// therefore shows earlier items.
		int steps = (int) (offset / itemHeight);
		if (steps != 0) {
			int count = adapter.getItemsCount();
			int item = currentItem - steps;
			offset -= steps * itemHeight;
			if (cyclic) {
				item = Math.floorMod(item, count);
			} else if (item < 0 || item >= count) {
				item = Math.max(0, Math.min(count - 1, item));
				offset = 0;
			}
			int old = currentItem;
			currentItem = item;
			if (old != item) {
				for (OnWheelChangedListener listener : changingListeners) {
					listener.onChanged(this, old, item);
				}
			}
		}
		invalidate();
	}
}

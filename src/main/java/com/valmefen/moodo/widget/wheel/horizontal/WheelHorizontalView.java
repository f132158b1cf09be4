/*
 * Lays out a horizontal wheel as a row of item views of equal width, with the current item centred
 * and moved by the inherited scroll offset. onMeasure sizes the height from the current item's
 * view. onDraw walks the slots around the centre, asks the adapter for each item's view and reuses
 * the view cached for that slot. Every item is drawn through its own alpha layer, full for the
 * centre or when allVisible is set and dimmed otherwise. Two dividers frame the centre slot and
 * get brighter while scrolling is set.
 */
package com.valmefen.moodo.widget.wheel.horizontal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.valmefen.moodo.R;

/**
 * Horizontal wheel: visibleItems item views side by side, the current one in the middle between
 * the selection dividers, the others dimmed unless all are visible.
 */
public class WheelHorizontalView extends AbstractWheel {
	/**
	 * Width of each divider in pixels; 2 when the style sets none.
	 */
	private final int selectionDividerWidth;
	private final View[] itemViews;

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.abstractWheelViewStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelHorizontalView,
				R.attr.abstractWheelViewStyle, 0);
		selectionDividerWidth = a.getDimensionPixelSize(
				R.styleable.WheelHorizontalView_selectionDividerWidth, 2);
		a.recycle();
		// One cached view per slot onDraw can use: it walks 2 * (visibleItems / 2 + 1) + 1 slots,
		// which is 7 for 5 items and 7 for 4, so visibleItems + 3 always suffices.
		itemViews = new View[visibleItems + 3];
	}

	@Override
	protected int getItemSize() {
		// Integer division, so leftover pixels stay unused: a width of 503 with 5 visible items
		// gives 100 per item.
		return getWidth() / visibleItems;
	}

	@Override
	protected float alongAxis(float x, float y) {
		// Only the x coordinate counts as movement along this wheel.
		return x;
	}

	/**
	 * The view last drawn in this slot goes back to the adapter as convertView, and whatever it
	 * returns replaces it. Views without layout params get MATCH_PARENT on both sides.
	 */
	private View itemView(int slot, int index) {
		View item = viewAdapter.getItem(index, itemViews[slot]);
		if (item.getLayoutParams() == null) {
			item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		itemViews[slot] = item;
		return item;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the padding plus the current item's natural height. Width takes whatever the
		// parent offers.
		int height = getPaddingTop() + getPaddingBottom();
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Borrows slot 0 for measuring; onDraw overwrites that slot anyway.
			View item = itemView(0, currentItem);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int size = getItemSize();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// One extra item on each side, so items scrolled partly into view are drawn too: 5 visible
		// items give half 3 and i from -3 to 3.
		int half = visibleItems / 2 + 1;
		// Left edge of the centre slot. With width 500, size 100 and offset -30 it is 170, and
		// item i = 1 then starts at 270.
		float left = (getWidth() - size) / 2f + offset;
		for (int i = -half; i <= half; i++) {
			int index = itemIndex(currentItem + i);
			// A negative index means no item at this position, and the slot is skipped.
			if (index < 0) {
				continue;
			}
			View item = itemView(i + half, index);
			// Measured exactly on every draw, since the item size follows the view's current
			// width.
			item.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			item.layout(0, 0, size, height);
			float x = left + i * size;
			// Each item goes into an offscreen layer with its alpha. Restoring to save also undoes
			// the translate, so every item starts from the untranslated canvas.
			int save = canvas.saveLayerAlpha(x, 0, x + size, getHeight(),
					i == 0 || allVisible ? 255 : itemsDimmedAlpha);
			canvas.translate(x, getPaddingTop());
			item.draw(canvas);
			canvas.restoreToCount(save);
		}
		if (selectionDivider != null) {
			// The dividers stay at the centre slot's edges whatever the offset, one just left of
			// it and one just right of it.
			int l = (getWidth() - size) / 2;
			selectionDivider.setAlpha(scrolling ? dividerActiveAlpha : dividerDimmedAlpha);
			selectionDivider.setBounds(l - selectionDividerWidth, 0, l, getHeight());
			selectionDivider.draw(canvas);
			selectionDivider.setBounds(l + size, 0, l + size + selectionDividerWidth, getHeight());
			selectionDivider.draw(canvas);
		}
	}
}

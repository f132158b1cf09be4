package com.valmefen.moodo.widget.wheel.horizontal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.valmefen.moodo.R;
import com.valmefen.moodo.widget.wheel.horizontal.adapter.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * A wheel of the adapter's items along one axis, the current one in the middle. A drag moves the
 * items, a fling runs on and the wheel then settles on the nearest item; each change of the
 * current item is reported to the changing listeners. Subclasses lay the items out and draw them.
 */
public abstract class AbstractWheel extends View {
	protected final int visibleItems;
	protected final boolean allVisible;
	protected final int itemsDimmedAlpha;
	protected final int dividerActiveAlpha;
	protected final int dividerDimmedAlpha;
	protected final Drawable selectionDivider;
	private final boolean cyclic;
	protected ArrayWheelAdapter<?> viewAdapter;
	protected int currentItem;
	/** Pixels the items are moved forward from their places. */
	protected float offset;
	protected boolean scrolling;
	private float lastMotion;
	private int lastScroll;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
		visibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems, 5);
		allVisible = a.getBoolean(R.styleable.AbstractWheelView_isAllVisible, false);
		itemsDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_itemsDimmedAlpha, 110);
		dividerActiveAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerActiveAlpha, 255);
		dividerDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerDimmedAlpha, 110);
		selectionDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
		cyclic = a.getBoolean(R.styleable.AbstractWheelView_isCyclic, false);
		a.recycle();
		scroller = new Scroller(context);
	}

	/** Pixels one item takes along the wheel's axis. */
	protected abstract int getItemSize();

	/** The part of (x, y) along the wheel's axis. */
	protected abstract float alongAxis(float x, float y);

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		offset = 0;
		select(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** The adapter index shown at index's place, or -1 past the ends of a wheel that is not cyclic. */
	protected int itemIndex(int index) {
		int count = viewAdapter.getItemsCount();
		if (cyclic) {
			return Math.floorMod(index, count);
		}
		return index < 0 || index >= count ? -1 : index;
	}

	private void select(int index) {
		int count = viewAdapter.getItemsCount();
		int item = cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
		if (item != index && !cyclic) {
			offset = 0;
		}
		int old = currentItem;
		currentItem = item;
		if (old != item) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float motion = alongAxis(event.getX(), event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			scrolling = true;
			lastMotion = motion;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			move(motion - lastMotion);
			lastMotion = motion;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			lastScroll = 0;
			int range = getItemSize() * 100;
			scroller.fling(0, 0, (int) alongAxis(velocityTracker.getXVelocity(),
					velocityTracker.getYVelocity()), 0, -range, range, 0, 0);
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
			move(scroller.getCurrX() - lastScroll);
			lastScroll = scroller.getCurrX();
			if (scroller.isFinished()) {
				lastScroll = 0;
				if (Math.abs(offset) >= 1) {
					scroller.startScroll(0, 0, -Math.round(offset), 0, 200);
				} else {
					offset = 0;
					scrolling = false;
				}
			}
			postInvalidateOnAnimation();
		}
	}

	/** Moves the items by delta pixels; each whole item passed changes the current item. */
	private void move(float delta) {
		offset += delta;
		int steps = (int) (offset / getItemSize());
		if (steps != 0) {
			offset -= steps * getItemSize();
			select(currentItem - steps);
		}
		invalidate();
	}
}

/*
 * Wraps each row from the caller's adapter in a horizontal LinearLayout whose second child is the
 * menu of buttons built by menuCreator, placed past the row's right edge. Opening a menu means
 * scrolling that wrapper left by up to the menu's width. On ACTION_DOWN, onInterceptTouchEvent
 * records the touched row and closes any other open row. Once swipeStarts sees a sideways move,
 * the list cancels its own gesture, and onTouchEvent scrolls the row with the finger and snaps it
 * open or shut on release. openRow holds at most one open row, and each row's tag holds its
 * current adapter position for the button listeners.
 */
package com.valmefen.moodo.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows slide left under the finger to show the menu that the creator builds for each
 * row. Released past half the menu's width a row stays open, else it closes; a touch on another
 * row or a click on a menu button closes it. A button click tells the listener the row's position
 * and the button's index.
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	private View openRow;
	private View touchRow;
	/**
	 * The touched row's scroll at finger-down, so dragging an already open row continues from
	 * where it sits.
	 */
	private int touchRowScroll;
	private float downX;
	private float downY;
	private boolean swiping;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	/** Shows the adapter's rows, each with its menu beside it, out of sight to the right. */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		// The wrapping adapter passes counts, ids, view types and observers straight through.
		// Recycling and data-change notifications therefore follow the caller's adapter.
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				// A recycled wrapper hands its first child back to the caller's adapter as
				// convertView. A new wrapper, with one call to menuCreator, is built only when
				// nothing is recycled.
				View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
				if (row == null) {
					row = new LinearLayout(getContext());
					row.addView(content, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					row.addView(menuView(row));
				}
				// A recycled row may still be the open one. It is closed and forgotten, so a row
				// shown at a new position never appears open.
				if (row == openRow) {
					openRow = null;
				}
				row.scrollTo(0, 0);
				// The tag is refreshed on every reuse, so a menu button reports the row's current
				// position rather than the one it was built for.
				row.setTag(position);
				return row;
			}
		});
	}

	private View menuView(final View row) {
		LinearLayout menuLayout = new LinearLayout(getContext());
		final SwipeMenu menu = new SwipeMenu();
		// menuCreator must be set before the list builds its first row, since every new wrapper
		// calls it here.
		menuCreator.create(menu);
		int width = 0;
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			TextView button = new TextView(getContext());
			button.setBackgroundColor(item.background);
			button.setText(item.title);
			button.setTextColor(item.titleColor);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.titleSize);
			button.setGravity(Gravity.CENTER);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
					onMenuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index);
				}
			});
			menuLayout.addView(button, item.width, LayoutParams.MATCH_PARENT);
			width += item.width;
		}
		// The menu's width is the sum of its items' widths. For example, buttons of 180 and 200 px
		// give a 380 px menu, which is how far a row can slide.
		menuLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		return menuLayout;
	}

	private void closeMenu() {
		if (openRow != null) {
			openRow.scrollTo(0, 0);
			openRow = null;
		}
	}

	/** Starts a swipe once the finger has gone further sideways than the touch slop and than down. */
	private boolean swipeStarts(MotionEvent event) {
		float dx = event.getX() - downX;
		if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(event.getY() - downY)) {
			swiping = true;
			// Sending a cancel to ListView's own handler ends its press and scroll tracking, so
			// the swiped row is neither clicked nor the list scrolled.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			swiping = false;
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position turns it into a child index. Outside any row, the result is out of range,
			// getChildAt returns null and no swipe can start.
			touchRow = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			if (touchRow != openRow) {
				closeMenu();
			}
			touchRowScroll = touchRow == null ? 0 : touchRow.getScrollX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && swipeStarts(event)) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && swipeStarts(event)) {
			int menuWidth = ((ViewGroup) touchRow).getChildAt(1).getWidth();
			// For example, a row open at 380 with the finger moved 100 px right gives 280. The
			// result is clamped to between 0 and the menu's width.
			int scroll = Math.round(touchRowScroll + downX - event.getX());
			touchRow.scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
			return true;
		}
		if (swiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			swiping = false;
			int menuWidth = ((ViewGroup) touchRow).getChildAt(1).getWidth();
			// With a 380 px menu the threshold is 190. A row released at 200 opens fully to 380,
			// and one released at 150 closes.
			boolean open = touchRow.getScrollX() > menuWidth / 2;
			touchRow.scrollTo(open ? menuWidth : 0, 0);
			openRow = open ? touchRow : null;
			return true;
		}
		return super.onTouchEvent(event);
	}
}

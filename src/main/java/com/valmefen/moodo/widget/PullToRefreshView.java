/*
 * onFinishInflate places the header above the child and the footer below it, and hides both with
 * negative padding; the view reveals them by scrolling itself. onInterceptTouchEvent claims a
 * vertical drag once the child cannot scroll further that way. onTouchEvent then follows the
 * finger, switching from PULL to RELEASE past the bar's height and to REFRESHING on lift.
 * pullingDown, kept from the last drag, decides which bar the state, the labels and the completion
 * calls refer to.
 */
package com.valmefen.moodo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.moodo.R;

/**
 * Wraps its one child (a list or scroll view from the layout) between a header and a footer hidden
 * above and below it. Pulled down at the top of the child (up at its bottom) past the header's
 * (footer's) height and released, it shows "refreshing" and calls the header (footer) refresh
 * listener, until onHeaderRefreshComplete (onFooterRefreshComplete) hides it again.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;
	/**
	 * Rows are the header and footer labels and columns are the states, so a state constant
	 * indexes its label directly.
	 */
	private static final int[][] LABELS = {
			{R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
					R.string.pull_to_refresh_refreshing_label},
			{R.string.pull_up_refresh_pull_label, R.string.pull_up_refresh_release_label,
					R.string.pull_up_refresh_refreshing_label}};
	private View content;
	private View header;
	private View footer;
	private int headerHeight;
	private int footerHeight;
	private final int touchSlop;
	private int state = PULL;
	private boolean pullingDown;
	private boolean dragging;
	private float startY;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		// A height of 0 with weight 1 makes the child take all the height left over by the header
		// and footer.
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		header = inflate(getContext(), R.layout.refresh_header_view, null);
		footer = inflate(getContext(), R.layout.refresh_footer_view, null);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		footer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		footerHeight = footer.getMeasuredHeight();
		// Padding of minus each bar's height pushes the header and footer out of sight at scroll
		// 0.
		setPadding(0, -headerHeight, 0, -footerHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
		this.onHeaderRefreshListener = onHeaderRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
		this.onFooterRefreshListener = onFooterRefreshListener;
	}

	public void onHeaderRefreshComplete() {
		// Completion acts only if the last drag went the matching way; otherwise it is ignored.
		if (pullingDown) {
			complete();
		}
	}

	public void onFooterRefreshComplete() {
		if (!pullingDown) {
			complete();
		}
	}

	private void complete() {
		setState(PULL);
		scrollTo(0, 0);
	}

	private void setState(int state) {
		this.state = state;
		((TextView) findViewById(pullingDown ? R.id.pull_to_refresh_text : R.id.pull_to_load_text))
				.setText(LABELS[pullingDown ? 0 : 1][state]);
		findViewById(pullingDown ? R.id.pull_to_refresh_progress : R.id.pull_to_load_progress)
				.setVisibility(state == REFRESHING ? VISIBLE : INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches go straight to the child and no new drag can begin.
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - startY;
			// A move past the touch slop starts a drag only when the child cannot scroll further:
			// pulling down at its top, or up at its bottom. startY is reset so the pull is
			// measured from this point.
			if (dy > touchSlop && !content.canScrollVertically(-1)
					|| dy < -touchSlop && !content.canScrollVertically(1)) {
				dragging = true;
				pullingDown = dy > 0;
				startY = event.getY();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return false;
		}
		int height = pullingDown ? headerHeight : footerHeight;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The view moves half as far as the finger.
			int scroll = Math.round((startY - event.getY()) / 2);
			// Clamping keeps the drag on its own side of zero: a 120 px pull down gives −60, and
			// moving back past the start stays at 0.
			scroll = pullingDown ? Math.min(scroll, 0) : Math.max(scroll, 0);
			scrollTo(0, scroll);
			// With a 90 px header, a scroll of −90 or beyond shows the release label.
			setState(Math.abs(scroll) >= height ? RELEASE : PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Released short of the bar's height, the view springs back without refreshing.
			if (state != RELEASE) {
				complete();
				break;
			}
			setState(REFRESHING);
			if (pullingDown) {
				// The bar stays fully in view while refreshing. The listener for this direction
				// must be set before a pull can get this far.
				scrollTo(0, -height);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				scrollTo(0, height);
				onFooterRefreshListener.onFooterRefresh(this);
			}
			break;
		}
		return true;
	}
}

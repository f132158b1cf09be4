/*
 * Stacks a header, the subclass's scrolling view and a footer vertically, and hides the header and
 * footer with negative padding equal to the header's measured height. Touches are handled in two
 * steps. onInterceptTouchEvent takes the gesture once the finger passes the touch slop toward an
 * end the content cannot scroll past. onTouchEvent then scrolls the whole layout and moves state
 * through PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. setState writes the label into the
 * header when pullingDown is set and into the footer otherwise, and a refresh lasts until the
 * caller calls onRefreshComplete.
 */
package com.valmefen.moodo.widget.pullview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.moodo.R;

/**
 * Wraps a scrolling view between a header and a footer hidden above and below it. At the top of
 * its content the view is pulled down (at the bottom, up), as the mode attribute allows; pulled
 * past the header's height and released it shows "refreshing" and asks its listener for a
 * refresh, until onRefreshComplete hides the header or footer again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int MODE_PULL_DOWN = 0x1;
	private static final int MODE_PULL_UP = 0x2;
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * Row 0 holds the header's texts and row 1 the footer's. Columns are indexed by the state
	 * constants 0 to 2, so this order must match their values.
	 */
	private static final int[][] LABELS = {
			{R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
					R.string.pull_to_refresh_refreshing_label},
			{R.string.pull_up_refresh_pull_label, R.string.pull_up_refresh_release_label,
					R.string.pull_up_refresh_refreshing_label}};
	private final int mode;
	private final T refreshableView;
	private final View header;
	private final View footer;
	private final int headerHeight;
	private final int touchSlop;
	private int state = PULL_TO_REFRESH;
	private boolean pullingDown;
	private boolean dragging;
	private float startY;
	private OnRefreshListener onRefreshListener;

	public interface OnRefreshListener {
		void onPullToDownRefresh();

		void onPullToUpRefresh();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// The mode is a bit set. The default allows both directions, a value of 1 allows only
		// pull-down and a value of 2 allows only pull-up.
		mode = a.getInt(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN | MODE_PULL_UP);
		header = loadingView(a, LABELS[0][PULL_TO_REFRESH]);
		footer = loadingView(a, LABELS[1][PULL_TO_REFRESH]);
		refreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackground(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The header is measured without constraints so its height is known in the constructor.
		// The footer comes from the same layout, and this same height is used to hide it.
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		// The negative top and bottom padding pushes the header and footer just outside the view's
		// bounds. Scrolling to -headerHeight or +headerHeight therefore brings exactly one of them
		// fully into sight.
		setPadding(0, -headerHeight, 0, -headerHeight);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View loadingView(TypedArray a, int label) {
		View view = inflate(getContext(), R.layout.pull_to_refresh_header, null);
		TextView text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		text.setText(label);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			view.setBackground(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			text.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		return view;
	}

	/** Makes the view that is pulled, from the attributes this view was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Ends a refresh: the header or footer goes back out of sight. */
	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH);
		scrollTo(0, 0);
	}

	private void setState(int state) {
		this.state = state;
		View view = pullingDown ? header : footer;
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(LABELS[pullingDown ? 0 : 1][state]);
		view.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == REFRESHING ? VISIBLE : GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, no gesture is taken, so the content scrolls normally until
		// onRefreshComplete.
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
			// && binds tighter than ||. A pull-down starts on downward travel past the slop when
			// pull-down is allowed and the content is at its top. A pull-up starts on upward
			// travel past the slop when pull-up is allowed and the content is at its bottom. For
			// example, with a slop of 8, a 10 px move down at the top starts a pull-down.
			if (dy > touchSlop && (mode & MODE_PULL_DOWN) != 0 && !refreshableView.canScrollVertically(-1)
					|| dy < -touchSlop && (mode & MODE_PULL_UP) != 0 && !refreshableView.canScrollVertically(1)) {
				dragging = true;
				pullingDown = dy > 0;
				// startY is reset so the pull is measured from where the drag began, not from the
				// first touch, and the slop distance causes no jump.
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
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The view moves half as far as the finger.
			int scroll = Math.round((startY - event.getY()) / 2);
			// The clamp keeps a pull-down at or above zero scroll, so moving back past the start
			// never reveals the footer, and the reverse holds for a pull-up.
			scroll = pullingDown ? Math.min(scroll, 0) : Math.max(scroll, 0);
			scrollTo(0, scroll);
			// With a header height of 120, a scroll of -150 reaches past it, so the label switches
			// to the release text.
			setState(Math.abs(scroll) >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// If the finger is released short of the header height, the layout snaps back without
			// a refresh.
			if (state != RELEASE_TO_REFRESH) {
				onRefreshComplete();
				break;
			}
			setState(REFRESHING);
			// Leaves the header or footer fully in view while the refresh runs.
			scrollTo(0, pullingDown ? -headerHeight : headerHeight);
			if (pullingDown) {
				onRefreshListener.onPullToDownRefresh();
			} else {
				onRefreshListener.onPullToUpRefresh();
			}
			break;
		}
		return true;
	}
}

package com.valmefen.moodo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView that reports its scroll position and can leave touches to its children. */
public class CustomScrollView extends ScrollView {

	public interface OnScrollChangeListener {
		void onChange(int l, int t, int oldl, int oldt);
	}

	private boolean interceptTouch = true;
	private OnScrollChangeListener listener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With false the children get every touch first (a WebView keeps its own gestures). */
	public void setInterceptTouch(boolean interceptTouch) {
		this.interceptTouch = interceptTouch;
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptTouch && super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onChange(l, t, oldl, oldt);
		}
	}
}

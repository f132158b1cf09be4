package com.valmefen.moodo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that can sit in a ScrollView (without an exact height it takes its tallest page's
 * height) and can be locked so that only setCurrentItem turns its pages.
 */
public class CustomViewPager4ScrollView extends ViewPager {

	private boolean lock;

	public CustomViewPager4ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !lock && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !lock && super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// The first pass adds the current pages.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

package com.valmefen.moodo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.valmefen.moodo.R;

/**
 * A dialog-like popup over the whole window: it dims the screen, holds the content view its
 * caller inflated at the centre or at a given gravity, and closes on a tap outside the content
 * or on back.
 */
public class CustomPopupWindow extends PopupWindow {

	private Context context;
	private FrameLayout.LayoutParams contentParams;

	public CustomPopupWindow(Context context, View contentView) {
		super(new FrameLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		this.context = context;
		FrameLayout frame = (FrameLayout) getContentView();
		contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		frame.addView(contentView, contentParams);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		contentView.setClickable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_50)));
		setAnimationStyle(R.style.dialogWindowAnim);
	}

	/** Shows the popup in the middle of the window; view only tells the caller's place. */
	public void showPopupWindow(View view) {
		showPopupWindowNew(view, Gravity.CENTER);
	}

	public void showPopupWindowNew(View view) {
		showPopupWindowNew(view, Gravity.CENTER);
	}

	/** Shows the popup with its content at gravity (Gravity.BOTTOM for a bottom sheet). */
	public void showPopupWindowNew(View view, int gravity) {
		contentParams.gravity = gravity;
		showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}

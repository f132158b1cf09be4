/*
 * Builds a title bar from the view_title layout and lets a screen set its title, its colours and
 * up to two buttons. Each button setter sets the image or text and the click listener, then makes
 * the button's tap area visible. The default left button hides the keyboard through showInput and
 * then closes the hosting Activity. The right area holds both a text and an image view; each right
 * setter shows one and hides the other, so only the last choice is visible.
 */
package com.valmefen.moodo.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;

/**
 * The screens' title bar: a left (back) button, the title and a right button showing either a
 * text or an image. Both buttons stay hidden until set.
 */
public class TitleView extends FrameLayout {

	/**
	 * viewLeft and viewRight take the click listeners and visibility, while imgLeft, imgRight and
	 * txtRight only carry the content.
	 */
	private View viewParent, viewLeft, viewRight;
	private ImageView imgLeft, imgRight;
	private TextView txtTitle, txtRight;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_title, this);
		viewParent = findViewById(R.id.relative_parent_title);
		viewLeft = findViewById(R.id.view_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		viewRight = findViewById(R.id.view_right);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setBgColor(int bgColor, int titleColor) {
		viewParent.setBackgroundColor(bgColor);
		txtTitle.setTextColor(titleColor);
	}

	/** The white back arrow; a tap hides the keyboard and closes the screen. */
	public void setLeftBtnImg() {
		setLeftBtnImg(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getContext() is cast to Activity below, so this default back button only works
				// when the bar was inflated with an Activity context.
				showInput(false);
				((Activity) getContext()).finish();
			}
		});
	}

	public void setLeftBtnImg(OnClickListener listener) {
		setLeftBtnImg(R.drawable.icon_go_big_white_left, listener);
	}

	public void setLeftBtnImg(int resId, OnClickListener listener) {
		imgLeft.setImageResource(resId);
		viewLeft.setOnClickListener(listener);
		viewLeft.setVisibility(View.VISIBLE);
	}

	public void setRightBtnTxt(String text, OnClickListener listener) {
		txtRight.setText(text);
		txtRight.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.GONE);
		viewRight.setOnClickListener(listener);
		viewRight.setVisibility(View.VISIBLE);
	}

	public void setRightBtnImg(int resId, OnClickListener listener) {
		imgRight.setImageResource(resId);
		imgRight.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.GONE);
		viewRight.setOnClickListener(listener);
		viewRight.setVisibility(View.VISIBLE);
	}

	public void setRightBtnTxtColor(int color) {
		txtRight.setTextColor(color);
	}

	public void setRightBtnEnable(boolean enable) {
		viewRight.setEnabled(enable);
	}

	/** Shows or hides the soft keyboard of the window this bar is in. */
	public void showInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Showing uses a forced toggle, which needs no focused view. Hiding needs this bar's
			// window token, so it has no effect until the bar is attached to a window.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}

package com.valmefen.moodo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.moodo.R;

/**
 * A number between a minus and a plus button. The buttons step it by one within
 * [min, max] and report each change; with isClick(true) a tap on the buttons or the number only
 * reports, so the caller can offer a picker instead.
 */
public class QuantityEditText extends LinearLayout implements View.OnClickListener {

	public interface QuantityOnClick {
		void onClick(ImageView imgReduce, String number);
	}

	private ImageView imgReduce, imgAdd;
	private TextView txtValue;
	private int minNumber, maxNumber = Integer.MAX_VALUE;
	private boolean isClick;
	private QuantityOnClick itemClick;

	public QuantityEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_quantity_edittext, this);
		imgReduce = (ImageView) findViewById(R.id.img_reduce);
		imgAdd = (ImageView) findViewById(R.id.img_add);
		txtValue = (TextView) findViewById(R.id.txt_value);
		imgReduce.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
		txtValue.setOnClickListener(this);
		// The first number is the layout's android:text.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		String text = a.getString(0);
		a.recycle();
		setText(text == null ? String.valueOf(minNumber) : text);
	}

	public void isClick(boolean isClick) {
		this.isClick = isClick;
	}

	public void setItemClick(QuantityOnClick itemClick) {
		this.itemClick = itemClick;
	}

	/** Bounds; the number is brought inside them. */
	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
		setText(String.valueOf(getNumber()));
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
		setText(String.valueOf(getNumber()));
	}

	public String getText() {
		return txtValue.getText().toString();
	}

	public void setText(String text) {
		txtValue.setText(text);
		int number = getNumber();
		imgReduce.setImageResource(number > minNumber ? R.mipmap.img_reduce_click : R.mipmap.img_reduce_unclick);
		imgAdd.setImageResource(number < maxNumber ? R.mipmap.img_add_click : R.mipmap.img_add_unclick);
	}

	/** The shown number, brought within the bounds. */
	private int getNumber() {
		int number;
		try {
			number = Integer.parseInt(getText());
		} catch (NumberFormatException e) {
			number = minNumber;
		}
		return Math.max(minNumber, Math.min(maxNumber, number));
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			int number = getNumber() + (v == imgAdd ? 1 : -1);
			if (v == txtValue || number < minNumber || number > maxNumber) {
				return;
			}
			setText(String.valueOf(number));
		}
		itemClick.onClick(imgReduce, getText());
	}
}

package com.valmefen.moodo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.widget.wheel.ArrayWheelAdapter;
import com.valmefen.moodo.widget.wheel.NumericWheelAdapter;
import com.valmefen.moodo.widget.wheel.NumericWheelView;

import java.util.ArrayList;

/**
 * Popup that picks a height or a weight: a wheel of the whole numbers from min to max and a wheel
 * of the decimal parts in list. OK hands the two joined, e.g. "75" and ".5" as "75.5", to the
 * save listener; cancel or a touch outside only closes it.
 */
public class CustomHeightOrWeightPopupWindow extends PopupWindow {
	private SaveDataListener saveDataListener;

	public interface SaveDataListener {
		void onComplete(String value);
	}

	public CustomHeightOrWeightPopupWindow(Context context, final int min, int max,
			final ArrayList<String> list, String title) {
		super(View.inflate(context, R.layout.view_select_height_or_weight, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		final NumericWheelView wheelValue = (NumericWheelView) view.findViewById(R.id.view_left);
		final NumericWheelView wheelDecimal = (NumericWheelView) view.findViewById(R.id.view_right);
		wheelValue.setAttribute(true, 1, "", new NumericWheelAdapter(min, max, "%d"));
		wheelDecimal.setAttribute(true, 1, "", new ArrayWheelAdapter(list));
		// A background lets a touch outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				saveDataListener.onComplete((min + wheelValue.getCurrentItem())
						+ list.get(wheelDecimal.getCurrentItem()));
			}
		});
	}

	public void setSaveDataListener(SaveDataListener saveDataListener) {
		this.saveDataListener = saveDataListener;
	}

	public void showPopupWindowNew(View parent, int gravity) {
		showAtLocation(parent, gravity, 0, 0);
	}
}

/*
 * The constructor inflates the layout, keeps its text view and sets the position and duration
 * once. setShowMsg changes only the text, so the same toast can show new messages.
 */
package com.valmefen.moodo.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valmefen.moodo.R;

/** A toast drawn with view_custom_toast, placed at the given gravity and offsets. */
public class CustomToast extends Toast {

	private TextView txtMsg;

	public CustomToast(Context context, int gravity, int x, int y, int duration) {
		super(context);
		View view = View.inflate(context, R.layout.view_custom_toast, null);
		txtMsg = (TextView) view.findViewById(R.id.tv_common_custom_toast);
		setView(view);
		setGravity(gravity, x, y);
		setDuration(duration);
	}

	public void setShowMsg(String msg) {
		txtMsg.setText(msg);
	}
}

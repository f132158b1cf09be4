/*
 * Lists password questions, one text view per row, using the item_password_question layout.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valmefen.moodo.R;

import java.util.ArrayList;

public class PasswordQuestionAdapter<T> extends SimpleBaseAdapter<T> {

	public PasswordQuestionAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_password_question;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		TextView txtQuestion = (TextView) convertView
				.findViewById(R.id.txt_question);
		// Each entry is cast to String, so the list must hold strings; any other type throws
		// ClassCastException here.
		txtQuestion.setText((String) datas.get(position));
		return convertView;
	}
}

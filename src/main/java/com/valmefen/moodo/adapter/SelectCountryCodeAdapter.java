/*
 * Lists countries with their name and dialing code, showing a head-letter header only on the first
 * row of each letter group. initHead records, for each head char, the index where it first
 * appears; getItemView shows the header only when the row's index matches that entry. Any change
 * to the list must go through notifyDataSetChanged(ArrayList) or updateHead so the map is rebuilt
 * before rows are drawn.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.CountryBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCountryCodeAdapter<T> extends SimpleBaseAdapter<T> {
	public SelectCountryCodeAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);
		initHead();
	}

	/**
	 * Maps each head char to the index of its first entry; for heads A, A, B it holds A→0 and B→2,
	 * so only rows 0 and 2 show a header.
	 */
	public HashMap<String, Integer> map_IsHead = new HashMap<String, Integer>();

	private boolean isHead(String headChar, int position) {
		return (map_IsHead.containsKey(headChar) && map_IsHead.get(headChar) == position);
	}

	// init the showing head char if the head char is the first of the list.
	public void initHead() {
		map_IsHead.clear();
		for (int i = 0; i < datas.size(); i++) {
			if (!map_IsHead.containsKey(((CountryBean)datas.get(i)).getHeadChar())) {
				map_IsHead.put(((CountryBean)datas.get(i)).getHeadChar(), i);
			}
		}
	}

	// re-init the head
	public void updateHead() {
		initHead();
		super.notifyDataSetChanged();
	}

	public int getItemResource() {
		return R.layout.item_country_code_listview;
	};

	public void notifyDataSetChanged(ArrayList<T> datas) {
		this.datas = datas;
		updateHead();
	}

	public View getItemView(int position, View convertView, ViewHolder holder) {
		TextView txt_headchar = (TextView) convertView
				.findViewById(R.id.item_contact_txt_headchar);
		TextView txt_CountryName = (TextView) convertView
				.findViewById(R.id.item_country_name);
		TextView txt_CountryCode = (TextView) convertView
				.findViewById(R.id.item_country_code);
		CountryBean bean;
		// Any failure, such as an entry that is not a CountryBean, is printed and the row is
		// returned with whatever text its view already held.
		try {
			bean = (CountryBean) datas.get(position);
			if (null != bean) {
				String headChar = bean.getHeadChar();
				if (!TextUtils.isEmpty(headChar))
					if (isHead(headChar, position)) {
						txt_headchar.setVisibility(View.VISIBLE);
						txt_headchar.setText(bean.getHeadChar());
					} else {
						txt_headchar.setVisibility(View.GONE);
					}
				else
					txt_headchar.setVisibility(View.GONE);

				txt_CountryName.setText(bean.getCountryNameZh());
				txt_CountryCode.setText("+"+bean.getCountryCode());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}

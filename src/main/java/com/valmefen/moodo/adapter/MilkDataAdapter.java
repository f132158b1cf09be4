/*
 * Shows milk entries in a list: each row uses the item_milk_data_listview layout and a single text
 * view filled from a MilkDataBean with its name, series and segments joined by spaces.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.MilkDataBean;

import java.util.ArrayList;

public class MilkDataAdapter<T> extends SimpleBaseAdapter<T> {

	public MilkDataAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_milk_data_listview;
	}

	/**
	 * Swaps in the new list before the refresh, so the rows drawn afterwards read from it.
	 */
	public void notifyDataSetChanged(ArrayList<T> datas) {
		this.datas = datas;
		super.notifyDataSetChanged();
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		TextView txtMilkData = (TextView) holder.getView(R.id.txt_milk_data);
		MilkDataBean bean = (MilkDataBean) datas.get(position);

		txtMilkData.setText(bean.getName() + " " + bean.getSeries() + " "
				+ bean.getSegments());
		return convertView;
	}
}

/*
 * Shows growing records for one data type fixed at construction. Types "1" and "2" show a time
 * down to the minute and the value as a whole-number daily total. Types "3" and "4" show only the
 * date, the baby's age, and the current height or weight rounded to one decimal.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.GrowingDataBean;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.MathUtils;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class GrowingRecordAdapter<T> extends SimpleBaseAdapter<T> {

	/**
	 * Any type other than "1" to "4" leaves the date format empty and sets neither the age nor the
	 * value text.
	 */
	private String type;
	
	public GrowingRecordAdapter(Context context, ArrayList<T> datas, String type) {
		super(context, datas);
		this.type = type;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_record_listview;
	}
	
	/**
	 * update listview dynamic.
	 */
	public void notifyDataSetChanged(ArrayList<T> datas){
		this.datas = datas;
		super.notifyDataSetChanged();
	}

	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter<T>.ViewHolder holder) {
		
		// Views come from the holder passed in by SimpleBaseAdapter rather than from findViewById
		// on each bind.
		TextView txtCreateTime = (TextView) holder.getView(R.id.txt_createtime);
		TextView txtAge = (TextView) holder.getView(R.id.txt_age);
		TextView txtUnitValue = (TextView) holder.getView(R.id.txt_unit_value);
		
		GrowingDataBean growingDataBean = (GrowingDataBean) datas.get(position);
		
		String format ="";
		// types "1"/"2" show a daily total, "3"/"4" show height/weight with the baby's age
		if("1".equals(type) || "2".equals(type)){
			format ="MM-dd HH:mm";
			// The value is parsed as a double and truncated toward zero, so "120.8" shows as 120;
			// a non-numeric value throws NumberFormatException.
			int milk = (int) Double.parseDouble(growingDataBean.getValue());
			txtUnitValue.setText(String.format(context.getString(R.string.data_today_total), milk));
		}else if("3".equals(type) || "4".equals(type)){
			format ="MM-dd";
			txtAge.setText(String.format(context.getString(R.string.data_baby_age), growingDataBean.getBirthdayInfo()));
			String result = "";
			if("3".equals(type)){
				result = context.getString(R.string.height_current_height);
			}else{
				result = context.getString(R.string.weight_current_weight);
			}
			txtUnitValue.setText(String.format(result, Double.valueOf(MathUtils.round4String(growingDataBean.getValue(), 1))));
		}
		// getCreateTimeLong must be a numeric string, since Long.parseLong throws on anything
		// else.
		String itemCreateTime = DateUtil.formatDateTime(Long.parseLong(growingDataBean.getCreateTimeLong()), format);
		txtCreateTime.setText(itemCreateTime);
		return convertView;
	}
	
}

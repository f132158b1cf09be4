/*
 * Fills a list row for each JMGWifiDevice with its name. An unbound device shows a status text,
 * and a bound device shows an online or offline icon.
 */
package com.valmefen.moodo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valmefen.moodo.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
@SuppressWarnings("unchecked")
public class DeviceListAdapter<T> extends SimpleBaseAdapter<T> {

	public DeviceListAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);
	}
	
	/**
	 * Empties the list in place without notifying, so the caller needs notifyDataSetChanged
	 * afterwards for the list view to redraw.
	 */
	public void removeAll(){
		datas.removeAll(datas);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_device_listview;
	}

	public void notifyDataSetChanged(ArrayList<T> datas){
		this.datas = datas;
		super.notifyDataSetChanged();
	}

	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter<T>.ViewHolder holder) {
		
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
		ImageView imgOnline = (ImageView) convertView.findViewById(R.id.img_online);
		
		// Items are cast to JMGWifiDevice whatever T is.
		JMGWifiDevice jmgWifiDevice = (JMGWifiDevice) datas.get(position);
		
		String deviceName = jmgWifiDevice.getProductName();
		// The label is the default_name string followed by the product name, or by the
		// unknown_device string when that name is null or empty.
		txtName.setText(context.getString(R.string.default_name) + (TextUtils.isEmpty(deviceName) ? context.getResources().getString(R.string.unknown_device) : deviceName));
		// The status text is hidden unless the device is unbound. The online icon is only shown for
		// bound devices.
		txtStatus.setVisibility(View.GONE);
		if(!jmgWifiDevice.isBind()){
			// Clears any icon a recycled row may still show from a bound device.
			imgOnline.setImageDrawable(null);
			txtStatus.setText("未绑定");
			txtStatus.setVisibility(View.VISIBLE);
		}else{
			if(jmgWifiDevice.isOnline()){
				imgOnline.setImageResource(R.mipmap.img_online);
			}else{
				imgOnline.setImageResource(R.mipmap.img_offline);
			}
		}
		return convertView;
	}
}

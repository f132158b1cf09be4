/*
 * Fills message center rows from MessageCenterBean items with a round avatar, nickname, message
 * text, a cover photo, and the creation time shown relative to now through DateUtil.timeAgo.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.MessageCenterBean;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class MessageCenterAdapter<T> extends SimpleBaseAdapter<T> {

	public MessageCenterAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_message_center_listview;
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
		
		ImageView imgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
		TextView txtNickname = (TextView) convertView.findViewById(R.id.txt_nickname);
		TextView txtContent = (TextView) convertView.findViewById(R.id.txt_content);
		ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
		TextView txtCreateTime = (TextView) convertView.findViewById(R.id.txt_time);
		
		// Items are cast to MessageCenterBean whatever T is, so the list must hold that type.
		MessageCenterBean bean = (MessageCenterBean) datas.get(position);
		AsyncImageSetter.setRoundImage(context, bean.getAvatar(), imgPortrait);
		txtNickname.setText(bean.getNickName());
		txtContent.setText(bean.getMessage());
		// The cover photo is loaded with setImage, while the avatar above uses the round loader.
		AsyncImageSetter.setImage(context, bean.getCoverImage(), imgPhoto);
		txtCreateTime.setText(DateUtil.timeAgo(bean.getCreateTime()));
		return convertView;
	}
	
}

/*
 * Fills change-baby rows, one per BabyBean, with a round avatar, the nickname and a creator line.
 * Each row also has a check image whose selected state follows the bean's checked flag.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;

import java.util.ArrayList;

/**
 * change baby adapter
 *
 */
@SuppressWarnings("unchecked")
public class ChangeBabyAdapter<T> extends SimpleBaseAdapter<T> {

	public ChangeBabyAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);

	}

	@Override
	public int getItemResource() {
		return R.layout.item_change_baby_listview;
	}

	/**
	 * update listview dynamic.
	 */
	public void notifyDataSetChanged(ArrayList<T> datas){
		// Replaces the list by reference and redraws; later binds read the new list.
		this.datas = datas;
		super.notifyDataSetChanged();
	}
	
	/**
	 * get item view.
	 */
	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter<T>.ViewHolder holder) {
		
		ImageView imgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
		TextView txtNickname = (TextView) convertView.findViewById(R.id.txt_nickname);
		TextView txtBabyCreator = (TextView) convertView.findViewById(R.id.txt_baby_creator);
		ImageView radioBtnCheck = (ImageView) convertView.findViewById(R.id.radio_btn_check);
		
		// Items are cast to BabyBean whatever T is, so the list must hold BabyBean objects or this
		// cast throws.
		BabyBean babyBean = (BabyBean) datas.get(position);
		AsyncImageSetter.setRoundImage(context, babyBean.getAvatar(), imgPortrait);
		txtNickname.setText(babyBean.getNickName());
		txtBabyCreator.setText(String.format(context.getString(R.string.activity_change_baby_creator), babyBean.getBabyCreator()));
		// Both branches set the selected state, so a recycled row never keeps the previous baby's
		// check mark.
		if(babyBean.isChecked()){
			radioBtnCheck.setSelected(true);
		}else{
			radioBtnCheck.setSelected(false);
		}
		return convertView;
	}
	
}

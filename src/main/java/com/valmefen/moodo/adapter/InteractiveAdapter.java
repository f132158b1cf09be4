/*
 * Fills grid cells for a moment's interactions. Each cell has the user's round avatar and an icon
 * chosen by the action code: 1 for praise, 2 for kiss, 3 for hug.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.MomentInteractiveBean;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;

import java.util.ArrayList;

/**
 * interactive adapter
 *
 */
@SuppressWarnings("unchecked")
public class InteractiveAdapter<T> extends SimpleBaseAdapter<T> {

	public InteractiveAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_interactive_gridview;
	}

	public void notifyDataSetChanged(ArrayList<T> datas){
		this.datas = datas;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter<T>.ViewHolder holder) {
		
		ImageView imgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
		ImageView imgInteractive = (ImageView) convertView.findViewById(R.id.img_interactive);
		// Items are cast to MomentInteractiveBean whatever T is, so the list must hold that type.
		MomentInteractiveBean bean = (MomentInteractiveBean) datas.get(position);
		AsyncImageSetter.setRoundImage(context, bean.getAvatar(), imgPortrait);
		// Any other action code sets no icon, so a recycled cell keeps the icon it showed before.
		switch (bean.getAction()) {
		case 1:
			imgInteractive.setImageResource(R.mipmap.img_praise_selected);
			break;
		case 2:
			imgInteractive.setImageResource(R.mipmap.img_praise_kiss);
			break;
		case 3:
			imgInteractive.setImageResource(R.mipmap.img_praise_hug);
			break;
		default:
			break;
		}
		
		return convertView;
	}
}

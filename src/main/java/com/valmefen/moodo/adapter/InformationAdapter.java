/*
 * Fills article rows from InformationBean items with a cover image, browse text, title and
 * description. Each bind first resizes the cover to the full screen width at a 1.75 to 1 ratio. It
 * then loads the image center-cropped, or clears it when there is none.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.InformationBean;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class InformationAdapter<T> extends SimpleBaseAdapter<T> {

	public InformationAdapter(Context context, ArrayList<T> datas) {
		super(context, datas);

	}

	@Override
	public int getItemResource() {
		return R.layout.item_information_listview;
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

		ImageView imgCoverPhoto = (ImageView) convertView.findViewById(R.id.img_cover_photo);
		TextView txtBrowse = (TextView) convertView.findViewById(R.id.txt_browse);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
		TextView txtDescription = (TextView) convertView.findViewById(R.id.txt_description);
		
		int screenWidth = ScreenUtil.getScreenWidthPx(context);
		// The cast assumes the cover image sits directly in a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgCoverPhoto.getLayoutParams();
		layoutParams.width = screenWidth;
		// Height is the width divided by 1.75 and truncated, so a 1080 px wide screen gives a 617
		// px tall cover.
		layoutParams.height = (int)(screenWidth / 1.75);
		imgCoverPhoto.setLayoutParams(layoutParams);
		
		// Items are cast to InformationBean whatever T is.
		InformationBean informationBean = (InformationBean) datas.get(position);
		// Skips loading when there is no cover image, and clears a recycled row's cover.
		if(!TextUtils.isEmpty(informationBean.getCoverImage())){
			AsyncImageSetter.setImageCenterCrop(context, informationBean.getCoverImage(), imgCoverPhoto);
		}else{
			imgCoverPhoto.setImageDrawable(null);
		}
		txtBrowse.setText(informationBean.getBrowse());
		txtTitle.setText(informationBean.getTitle());
		txtDescription.setText(informationBean.getDescription());
		return convertView;
	}
}

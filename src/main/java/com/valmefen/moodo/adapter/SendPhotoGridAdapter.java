/*
 * Fills a grid of photos chosen for upload from a list of UploadImageBean. Each cell is sized from
 * the width passed to the constructor, and an entry whose thumb path is "add" shows a fixed
 * add-photo image instead of loading a file. getItemViewType splits those two kinds so that a
 * recycled cell of one kind is not handed to the other.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.UploadImageBean;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;

import java.util.ArrayList;

public class SendPhotoGridAdapter extends BaseAdapter {

	protected ArrayList<UploadImageBean> list_Images;
	protected Context context;
	/**
	 * Cell width in pixels, applied to every cell in getView.
	 */
	private int item_width =0;
	boolean isEnd = false;
	protected onDeleteListener listener;

	public interface onDeleteListener {
		public void onDelete(int position);
	}

	public SendPhotoGridAdapter(Context context, int width,
			ArrayList<UploadImageBean> list_Images) {
		this.context = context;
		this.list_Images = list_Images;
		item_width=width;
	}

	public void setOnDeleteListener(onDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list_Images.size();
	}

	@Override
	public Object getItem(int position) {
		return list_Images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ItemHolder _holder;
		// The first use inflates the cell and caches its views in an ItemHolder tag; recycled
		// views reuse that holder.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_signupimg_grid, parent, false);
			_holder = new ItemHolder();
			_holder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
			_holder.view_Parent = view.findViewById(R.id.view_parent);
			view.setTag(_holder);
		} else {
			_holder = (ItemHolder) view.getTag();
		}
		RelativeLayout.LayoutParams params_item = (RelativeLayout.LayoutParams) _holder.view_Parent
				.getLayoutParams();
		
		params_item.width = item_width;
		// Height is the width less ScreenUtil.dip2px(context, 10); with a width of 200 and a
		// result of 20, the cell is 200 by 180.
		params_item.height = item_width-ScreenUtil.dip2px(context, 10);
		_holder.view_Parent.setLayoutParams(params_item);
		if(list_Images.get(position).getThumbPath().equals("add"))
			_holder.img_icon.setImageResource(R.mipmap.post_time_add_photo_default);
		else	
			AsyncImageSetter.setImageCenterCrop(context, list_Images.get(position).getThumbPath(),_holder.img_icon);

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// Every entry needs a non-null thumb path; "add" maps to type 0 and any other path to type
		// 1, matching the count of 2 below.
		return list_Images.get(position).getThumbPath().equals("add")?0:1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	protected class ItemHolder {
		protected ImageView img_icon, img_Delete;
		public View view_Parent;
	}
}

/*
 * Binds a list of BabyMomentBean items to one of five row layouts: messages, milk, water, photo
 * and video. getView(position, ...) turns the bean's type code into a row type and passes the
 * matching holder class to the four-argument getView. That method either builds a new holder by
 * reflection or reuses the holder tagged on a recycled view when its class fits. On every bind the
 * holder gets this adapter's context, list and the adapter itself before it fills its views for
 * the position. Milk and water rows open the growing data screen through gotoGrowingDataActivity,
 * and message rows open the message center.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.activity.BabyGrowingDataActivity;
import com.valmefen.moodo.activity.MessageCenterActivity;
import com.valmefen.moodo.bean.BabyMomentBean;
import com.valmefen.moodo.holder.MomentPhotoHolder;
import com.valmefen.moodo.utils.IntentUtil;

import java.util.ArrayList;

public class BabyMomentNewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BabyMomentBean> arrayList;
	/**
	 * Row type of the item being bound. getView(position, ...) rewrites it first thing on every
	 * call, so it carries nothing from one row to the next.
	 */
	private int type = 0;
	/**
	 * Same object as this. It is passed to each holder's initValue, and the milk and water click
	 * handlers call gotoGrowingDataActivity on the holders' adapter reference.
	 */
	private BabyMomentNewAdapter adapter;
	
	public BabyMomentNewAdapter(Context context, ArrayList<BabyMomentBean> arrayList){
		this.context = context;
		this.arrayList = arrayList;
		adapter = this;
	}
	
	/**
	 * The order matters: getView uses holderClasses[type - 1] for the mapped types 1 to 5.
	 */
	private Class<? extends MomentPhotoHolder>[] holderClasses = new Class[] {
			MessagesHolder.class, MilkHolder.class, WaterHolder.class, MomentPhotoNewHolder.class, VideoHolder.class
	};
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps in the caller's list by reference, not by copy, then asks the list view to redraw.
	 * getCount, getItem and every later bind read the new list.
	 */
	public void notifyDataSetChanged(ArrayList<BabyMomentBean> arrayList){
		this.arrayList = arrayList;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Bean types map to row types as 1 -> 1 (messages), 4 -> 2 (milk), 5 -> 3 (water) and
			// 2 -> 4 (photo), 3 -> 5 (video). Bean types not listed keep the default of 2 and get the
			// milk row.
			type = 2;
			BabyMomentBean babyMomentBean = arrayList.get(position);
			if(babyMomentBean.getType() == 1){
				type = 1;
			}else if(babyMomentBean.getType() == 4){
				type = 2;
			}else if(babyMomentBean.getType() == 5){
				type = 3;
			}else if(babyMomentBean.getType() == 2){
				type = 4;
			}else if(babyMomentBean.getType() == 3){
				type = 5;
			}
			// type is always 1 to 5 here, so the default branch never runs. For example, bean type
			// 5 gives type 3 and holderClasses[2], the water holder, while bean type 7 stays at 2
			// and gets the milk holder.
			switch (type) {
			case 1:
				convertView = getView(position, convertView, holderClasses[0], type);
				break;
			case 2: 
				convertView = getView(position, convertView, holderClasses[1], type);
				break;
			case 3:
				convertView = getView(position, convertView, holderClasses[2], type);
				break;
			case 4: 
				convertView = getView(position, convertView, holderClasses[3], type);
				break;
			case 5:
				convertView = getView(position, convertView, holderClasses[4], type);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// On any exception the trace is printed and the incoming convertView is returned.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns a bound row for one row type. With no convertView it creates a holder of clazz and
	 * inflates a fresh view. With a convertView it keeps the tagged holder when its class fits
	 * type, and otherwise makes and inflates a new one. The reuse branch picks the class from
	 * type, not from clazz, so the switch below must follow the same 1-to-5 order as
	 * holderClasses.
	 */
	public View getView(int position, View convertView, Class<? extends MomentPhotoHolder> clazz, int type) {
		MomentPhotoHolder viewHolder = null;
		if (convertView == null) {
			try {
				viewHolder = newHolder(clazz);
				convertView = viewHolder.inflateViews(context);
			} catch (Exception e) {
				e.printStackTrace();
				return convertView;
			}
		} else {
			try {
				// The tag is set by each holder's inflateViews. A recycled view from another row
				// type fails the instanceof check below and gets replaced.
				viewHolder = (MomentPhotoHolder) convertView.getTag();
				// Views of any row type can come back here, because BaseAdapter reports a single
				// view type unless getViewTypeCount is overridden, and this class does not
				// override it.
				switch (type) {
				case 1:
					if(!(viewHolder instanceof MessagesHolder)){
						viewHolder = new MessagesHolder();
						convertView = viewHolder.inflateViews(context);
					}
					break;
				case 2: 
					if(!(viewHolder instanceof MilkHolder)){
						viewHolder = new MilkHolder();
						convertView = viewHolder.inflateViews(context);
					}
					break;
				case 3:
					if(!(viewHolder instanceof WaterHolder)){
						viewHolder = new WaterHolder();
						convertView = viewHolder.inflateViews(context);
					}
					break;
				case 4: 
					if(!(viewHolder instanceof MomentPhotoNewHolder)){
						viewHolder = new MomentPhotoNewHolder();
						convertView = viewHolder.inflateViews(context);
					}
					break;
				case 5:
					if(!(viewHolder instanceof VideoHolder)){
						viewHolder = new VideoHolder();
						convertView = viewHolder.inflateViews(context);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return convertView;
			}
		}
		try {
			// initValue runs on every bind, not only for new holders. A reused holder is therefore
			// handed the list the adapter holds now, including one swapped in by
			// notifyDataSetChanged, before setViewsContent fills the views for position.
			viewHolder.initValue(context, arrayList, adapter);
			viewHolder.setViewsContent(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Creates a holder through its no-argument constructor. If that throws, the trace is printed
	 * and null is returned; the caller's next inflateViews call then fails inside its own try.
	 */
	private static MomentPhotoHolder newHolder(Class<? extends MomentPhotoHolder> clazz) {
		MomentPhotoHolder viewHolder = null;
		try {
			viewHolder = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewHolder;
	}

	/**
	 * Water row: shows the today string as the time and the bean's message as the content. Tapping
	 * the content area opens the growing data screen with index 1.
	 */
	static class WaterHolder extends MomentPhotoHolder {
		
		public WaterHolder() {
		}

		@Override
		public View inflateViews(Context context) {
			View convertView = View.inflate(context, R.layout.view_moment_type_water, null);
			txtCreateTime = (TextView) convertView.findViewById(R.id.txt_createtime);
			txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			viewRelContent = convertView.findViewById(R.id.view_water_content);
			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setViewsContent(int position) {
			txtCreateTime.setText(context.getString(R.string.today));
			txtContent.setText(babyMomentBeans.get(position).getMessage());
			viewRelContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adapter.gotoGrowingDataActivity(1);
				}
			});
		}
	}
	
	/**
	 * Milk row: same view roles as the water row, but a tap on its content opens the growing data
	 * screen with index 0.
	 */
	static class MilkHolder extends MomentPhotoHolder {
		public MilkHolder() {
		}

		@Override
		public View inflateViews(Context context) {
			View convertView = View.inflate(context, R.layout.view_moment_type_milk, null);
			txtCreateTime = (TextView) convertView.findViewById(R.id.txt_createtime);
			txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			viewRelContent = convertView.findViewById(R.id.view_milk_content);
			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setViewsContent(int position) {
			txtCreateTime.setText(context.getString(R.string.today));
			txtContent.setText(babyMomentBeans.get(position).getMessage());
			viewRelContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adapter.gotoGrowingDataActivity(0);
				}
			});
		}
	}
	
	/**
	 * A video moment's row shows the video mark only, with no row click.
	 */
	static class VideoHolder extends MomentPhotoHolder {
		public VideoHolder() {
		}

		@Override
		public View inflateViews(Context context) {
			View convertView = View.inflate(context, R.layout.view_moment_type_video, null);
			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setViewsContent(int position) {
		}
	}
	
	/**
	 * Messages row: shows the bean's message in the count view and opens the message center when
	 * its content area is tapped.
	 */
	static class MessagesHolder extends MomentPhotoHolder {

		private TextView txtMessageCount;
		
		public MessagesHolder() {
		}
		
		@Override
		public View inflateViews(Context context) {
			View convertView = View.inflate(context, R.layout.view_moment_type_message, null);
			txtMessageCount = (TextView) convertView.findViewById(R.id.txt_message_count);
			viewRelContent = convertView.findViewById(R.id.view_message_content);
			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setViewsContent(int position) {
			// An empty or null message leaves the count text untouched, so a reused messages row
			// keeps the text it showed before.
			if(!TextUtils.isEmpty(babyMomentBeans.get(position).getMessage())){
				txtMessageCount.setText(babyMomentBeans.get(position).getMessage());
			}
			viewRelContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtil.gotoActivity(context, MessageCenterActivity.class);
				}
			});
		}
	}
	
	/**
	 * Opens the growing data screen with a Bundle holding position under the key read from the
	 * intent_key_position string. The milk row passes 0 and the water row passes 1.
	 */
	public void gotoGrowingDataActivity(int position){
		Bundle bundle=new Bundle();
		bundle.putInt(context.getString(R.string.intent_key_position), position);
		IntentUtil.gotoActivity(context, BabyGrowingDataActivity.class, bundle);
	}
	
	/**
	 * Both overrides only call the base class, so photo rows inflate and fill exactly as
	 * MomentPhotoHolder does.
	 */
	private static class MomentPhotoNewHolder extends MomentPhotoHolder {

		public MomentPhotoNewHolder() {
		}

		@Override
		public View inflateViews(Context context) {
			return super.inflateViews(context);
		}

		@Override
		public void setViewsContent(int position) {
			super.setViewsContent(position);
		}
	}
}

/*
 * Feeds a baby-moment list, turning each BabyMomentBean into one of five row layouts: a message
 * counter, milk and water summaries, a photo post, and a video row. getView inflates or reuses a
 * row, caches its child views in a ViewHolder, and then binds the bean's data and click handlers.
 * Photo rows hold two nested lists: a GridView of interactions and a comment list. They also have
 * share, comment and interaction buttons, and these start background tasks through RequestExecutor
 * or open other activities. addInteractive changes the bean's interaction list in place after the
 * server answers and then refreshes the grid, so the bean and the grid's adapter share that list.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.BabyGrowingDataActivity;
import com.valmefen.moodo.activity.ImageBrowseActivity;
import com.valmefen.moodo.activity.MessageCenterActivity;
import com.valmefen.moodo.activity.MomentDetailActivity;
import com.valmefen.moodo.bean.BabyMomentBean;
import com.valmefen.moodo.bean.MomentCommentBean;
import com.valmefen.moodo.bean.MomentInteractiveBean;
import com.valmefen.moodo.bean.MomentResourceBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.ShareBean;
import com.valmefen.moodo.biz.MomentBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.AutoSizeListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BabyMomentAdapter extends BaseAdapter {
	/**
	 * Used to inflate layouts, read string resources and start activities, so it must be able to
	 * start activities (see gotoMomentDetailActivity).
	 */
	private Context context;
	/**
	 * Backing list, held by reference rather than copied; notifyDataSetChanged(ArrayList) swaps it
	 * for a new one.
	 */
	private ArrayList<BabyMomentBean> arrayList;
	/**
	 * Reassigned on every photo-row bind, and not read anywhere else in this class.
	 */
	private InteractiveAdapter<MomentInteractiveBean> interactiveAdapter;

	public BabyMomentAdapter(Context context, ArrayList<BabyMomentBean> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return this.arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps bean types to view types: 1→1 (message), 4→2 (milk), 5→3 (water), 2→4 (photo), 3→5
		// (video). Any other bean type yields -1, which matches no case in getView.
		int type = -1;
		if (arrayList.get(position).getType() == 1) {
			type = 1;
		} else if (arrayList.get(position).getType() == 4) {
			type = 2;
		} else if (arrayList.get(position).getType() == 5) {
			type = 3;
		} else if (arrayList.get(position).getType() == 2) {
			type = 4;
		} else if (arrayList.get(position).getType() == 3) {
			type = 5;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		// view types are 1..5, so the count must exceed the largest one
		return 6;
	}

	public void notifyDataSetChanged(ArrayList<BabyMomentBean> arrayList) {
		// Replaces the list reference before notifying, so the following getCount and getView
		// calls read the new data.
		this.arrayList = arrayList;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final BabyMomentBean bean = arrayList.get(position);
		// Each holder is stored as a tag keyed by that layout's content-view id, and reuse reads
		// it back with the same key. Adding a type means adding matching cases in both branches.
		if (view == null) {
			switch (getItemViewType(position)) {
			case 1:
				viewHolder = new ViewHolder();
				view = View.inflate(context, R.layout.view_moment_type_message, null);
				viewHolder.txtMessageCount = (TextView) view.findViewById(R.id.txt_message_count);
				viewHolder.viewRelContent = view.findViewById(R.id.view_message_content);
				view.setTag(R.id.view_message_content, viewHolder);
				break;

			case 2:
				viewHolder = new ViewHolder();
				view = View.inflate(context, R.layout.view_moment_type_milk, null);
				viewHolder.txtCreateTime = (TextView) view.findViewById(R.id.txt_createtime);
				viewHolder.txtContent = (TextView) view.findViewById(R.id.txt_content);
				viewHolder.viewRelContent = view.findViewById(R.id.view_milk_content);
				view.setTag(R.id.view_milk_content, viewHolder);
				break;

			case 3:
				viewHolder = new ViewHolder();
				view = View.inflate(context, R.layout.view_moment_type_water, null);
				viewHolder.txtCreateTime = (TextView) view.findViewById(R.id.txt_createtime);
				viewHolder.txtContent = (TextView) view.findViewById(R.id.txt_content);
				viewHolder.viewRelContent = view.findViewById(R.id.view_water_content);
				view.setTag(R.id.view_water_content, viewHolder);
				break;
			case 4:
				viewHolder = new ViewHolder();
				view = View.inflate(context, R.layout.view_moment_type_photo, null);
				viewHolder.imgCoverImage = (ImageView) view.findViewById(R.id.img_cover_photo);
				viewHolder.txtPhotoCount = (TextView) view.findViewById(R.id.txt_photo_count);
				viewHolder.imgShare = (ImageView) view.findViewById(R.id.img_share);
				viewHolder.imgComment = (ImageView) view.findViewById(R.id.img_comment);
				viewHolder.imgPraise = (ImageView) view.findViewById(R.id.img_action);
				viewHolder.viewPraise = view.findViewById(R.id.view_action);
				viewHolder.imgPortrait = (ImageView) view.findViewById(R.id.img_portrait);
				viewHolder.txtNickName = (TextView) view.findViewById(R.id.txt_nickname);
				viewHolder.txtContent = (TextView) view.findViewById(R.id.txt_content);
				viewHolder.txtCreateTime = (TextView) view.findViewById(R.id.txt_createtime);
				viewHolder.gridView = (GridView) view.findViewById(R.id.grid_view);
				viewHolder.listView = (AutoSizeListView) view.findViewById(R.id.list_view);
				viewHolder.viewRelContent = view.findViewById(R.id.view_photo_content);
				// Gives the cover a fixed aspect ratio: on a 1080 px wide screen the height
				// becomes (int)(1080 / 1.75) = 617 px.
				int width = ScreenUtil.getScreenWidthPx(context);
				LayoutParams params = viewHolder.imgCoverImage.getLayoutParams();
				params.height = (int) (width / 1.75);
				view.setTag(R.id.view_photo_content, viewHolder);
				break;
			case 5:
				viewHolder = new ViewHolder();
				view = View.inflate(context, R.layout.view_moment_type_video, null);
				// The video holder is stored with the plain setTag, has no fields set, and is not
				// read back on reuse. On a reused view viewHolder stays null for this type, and
				// the binding switch below has no case 5.
				view.setTag(viewHolder);
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case 1:
				viewHolder = (ViewHolder) view.getTag(R.id.view_message_content);
				break;
			case 2:
				viewHolder = (ViewHolder) view.getTag(R.id.view_milk_content);
				break;
			case 3:
				viewHolder = (ViewHolder) view.getTag(R.id.view_water_content);
				break;
			case 4:
				viewHolder = (ViewHolder) view.getTag(R.id.view_photo_content);
				break;
			}
		}

		// Final copy so the interaction-button listener can reach this row's grid and praise icon.
		final ViewHolder currentHolder = viewHolder;

		switch (getItemViewType(position)) {
		case 1:
			// A message value of exactly "0" hides the whole row. An empty value keeps the row
			// visible but leaves the previous count text in place.
			if ("0".equals(bean.getMessage())) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getMessage())) {
					viewHolder.txtMessageCount.setText(bean.getMessage());
				}
			}
			break;
		case 2:
			// Milk and water rows always show the "today" label, not a date taken from the bean.
			viewHolder.txtCreateTime.setText(context.getString(R.string.today));
			viewHolder.txtContent.setText(bean.getMessage());
			break;
		case 3:
			viewHolder.txtCreateTime.setText(context.getString(R.string.today));
			viewHolder.txtContent.setText(bean.getMessage());
			break;
		case 4:
			if (bean.getImagesList() != null && bean.getImagesList().size() > 0) {
				AsyncImageSetter.setImageCenterCrop(context, bean.getImagesList().get(0).getSource(), viewHolder.imgCoverImage);
			} else {
				viewHolder.imgCoverImage.setImageResource(R.mipmap.ic_default);
			}
			AsyncImageSetter.setRoundImage(context, bean.getAvatar(), viewHolder.imgPortrait);
			viewHolder.txtPhotoCount.setText((bean.getImagesList() != null ? bean.getImagesList().size() : 0) + "");
			String content = bean.getMessage();
			// Height and weight strings must parse as numbers when non-empty. If the height is
			// positive it gets the "today" prefix and the weight follows after a full-width comma.
			// If only the weight is positive, the weight carries the prefix. Values that are zero
			// or negative are left out.
			if (!TextUtils.isEmpty(bean.getHeight()) && Double.parseDouble(bean.getHeight()) > 0) {
				content += String.format(context.getString(R.string.activity_baby_moment_height), context.getString(R.string.activity_baby_moment_today),
						bean.getHeight());
				if (!TextUtils.isEmpty(bean.getWeight()) && Double.parseDouble(bean.getWeight()) > 0) {
					content += String.format(context.getString(R.string.activity_baby_moment_weight), "，", "", bean.getWeight());
				}
			} else if (!TextUtils.isEmpty(bean.getWeight()) && Double.parseDouble(bean.getWeight()) > 0) {
				content += String.format(context.getString(R.string.activity_baby_moment_weight), "", context.getString(R.string.activity_baby_moment_today),
						bean.getWeight());
			}
			viewHolder.txtContent.setText(content);
			viewHolder.txtNickName.setText(bean.getNickname());
			viewHolder.txtCreateTime.setText(DateUtil.timeAgo(bean.getCreateTime()));

			// A fresh InteractiveAdapter is built on each bind, even for an empty list, so a
			// recycled grid never shows an earlier row's interactions. addInteractive depends on
			// the grid's adapter being an InteractiveAdapter.
			if (bean.getInteractiveList() != null && bean.getInteractiveList().size() > 0) {
				// The field keeps only the adapter of the most recently bound photo row;
				// addInteractive refreshes the adapter of the tapped row's own grid.
				interactiveAdapter = new InteractiveAdapter<MomentInteractiveBean>(context, bean.getInteractiveList());
				viewHolder.gridView.setAdapter(interactiveAdapter);
				updateGridView(viewHolder.gridView, bean.getInteractiveList().size());
			} else {
				interactiveAdapter = new InteractiveAdapter<MomentInteractiveBean>(context, new ArrayList<MomentInteractiveBean>());
				viewHolder.gridView.setAdapter(interactiveAdapter);
				updateGridView(viewHolder.gridView, 0);
			}

			// The comment adapter is rebuilt in the same way, so a recycled list never keeps stale
			// comments.
			if (bean.getCommentList() != null && bean.getCommentList().size() > 0) {
				viewHolder.listView.setAdapter(new CommentAdapter<MomentCommentBean>(context, bean.getCommentList(), false));
			} else {
				viewHolder.listView.setAdapter(new CommentAdapter<MomentCommentBean>(context, new ArrayList<MomentCommentBean>(), false));
			}

			// 初始化当前照片互动的行为类型
			if (bean.getUserInteractiveList() != null && bean.getUserInteractiveList().size() > 0) {
				// Only the first entry of the current user's interactions sets the icon. An action
				// outside 1–3 leaves whatever icon the recycled view already showed.
				MomentInteractiveBean interactiveBean = bean.getUserInteractiveList().get(0);
				initInteractiveAction(viewHolder.imgPraise, interactiveBean.getAction());
			} else {
				viewHolder.imgPraise.setImageResource(R.mipmap.img_praise_default);
			}

			// Listeners are set again on every bind, so a recycled view's buttons point at the
			// bean bound last.
			viewHolder.imgCoverImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes every image source to the browser, starting at index 0, with false
					// under the boolean key.
					ArrayList<String> images = new ArrayList<String>();
					for (MomentResourceBean resource : bean.getImagesList()) {
						images.add(resource.getSource());
					}
					Bundle bundle = new Bundle();
					bundle.putStringArrayList(context.getString(R.string.intent_key_data), images);
					bundle.putInt(context.getString(R.string.intent_key_position), 0);
					bundle.putBoolean(context.getString(R.string.intent_key_boolean), false);
					IntentUtil.gotoActivity(context, ImageBrowseActivity.class, bundle);
				}
			});

			// Taps on any interaction or comment item open the moment detail rather than acting on
			// that item.
			onItemClickListener(position, viewHolder.gridView, bean.getId());
			onItemClickListener(position, viewHolder.listView, bean.getId());

			viewHolder.imgShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getShareUrl(bean);
				}
			});

			viewHolder.imgComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoMomentDetailActivity(position, bean.getId());

				}
			});

			// 点击互动按钮，弹出PopupWindow
			viewHolder.viewPraise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showInteractivePopupWindow(currentHolder.gridView, currentHolder.imgPraise, bean);
				}
			});
			break;
		}

		// A null viewHolder (video type, or unknown type) or a missing content view leaves the row
		// without a click handler.
		if (viewHolder != null && viewHolder.viewRelContent != null) {
			viewHolder.viewRelContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The view type is computed again when the click happens, so the target
					// follows the bean held at that position then.
					switch (getItemViewType(position)) {
					case 1:
						IntentUtil.gotoActivity(context, MessageCenterActivity.class);
						break;
					case 2:
						gotoGrowingDataActivity(0);
						break;
					case 3:
						gotoGrowingDataActivity(1);
						break;
					case 4:
						gotoMomentDetailActivity(position, bean.getId());
						break;
					}
				}
			});
		}
		return view;
	}

	/**
	 * 列表内容点击事件
	 */
	private void onItemClickListener(final int index, AbsListView view, final String momentId) {
		// Position and id are captured when the listener is set, so it always opens the moment
		// bound at that time.
		view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
				gotoMomentDetailActivity(index, momentId);
			}
		});
	}

	private void gotoMomentDetailActivity(int position, String momentId) {
		Bundle bundle = new Bundle();
		bundle.putInt(context.getString(R.string.intent_key_position), position);
		bundle.putSerializable(context.getString(R.string.intent_key_id), momentId);
		// Opened for result with request code 104. The row position is sent alongside the id so
		// the caller can tell which row the returned result belongs to.
		IntentUtil.gotoActivityForResult(context, MomentDetailActivity.class, bundle, 104);
	}

	private void gotoGrowingDataActivity(int type) {
		Bundle bundle = new Bundle();
		// The type travels under the position key: the milk row sends 0 and the water row sends 1.
		bundle.putInt(context.getString(R.string.intent_key_position), type);
		IntentUtil.gotoActivity(context, BabyGrowingDataActivity.class, bundle);
	}

	/**
	 * 获取分享Url
	 */
	private void getShareUrl(final BabyMomentBean bean) {
		// BaseTask runs sendRequest and then hands the result to onSuccess or onFail, showing the
		// "please wait" text during the call.
		RequestExecutor.addTask(new BaseTask(context, context.getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().shareMoment(bean.getId());
			}

			@Override
			public void onSuccess(ResponseBean result) {
				try {
					// The response object's string form must be JSON. Its "url" field becomes the
					// share link, and a missing field gives an empty string.
					JSONObject jsonObject = new JSONObject(result.getObject().toString());
					ShareBean shareBean = new ShareBean();
					// The share image is the first photo's thumbnail, none when there is no photo.
					shareBean.setPhotoUrl(bean.getImagesList().isEmpty() ? "" : bean.getImagesList().get(0).getThumbnail());
					// The title starts with the logged-in user's nickname from
					// TApplication.userInfoBean, not the nickname of the moment's author.
					shareBean.setTitle(TApplication.userInfoBean.getNickname() + context.getString(R.string.activity_baby_moment_share_title));
					shareBean.setTextContent(context.getString(R.string.activity_baby_moment_share_content));
					shareBean.setContentUrl(jsonObject.optString("url", ""));
					shareBean.setContentId("");
					shareBean.setContentType("moment_share");
					new ShareDialogUtil(context, shareBean, null, null).show(shareBean, Gravity.BOTTOM);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(context, result.getInfo());
			}
		});
	}

	private void showInteractivePopupWindow(final GridView gridView, final ImageView imgView, final BabyMomentBean bean) {
		View view = View.inflate(context, R.layout.view_interactive_popu, null);
		ImageView imgPraise = (ImageView) view.findViewById(R.id.img_praise);
		ImageView imgHug = (ImageView) view.findViewById(R.id.img_hug);
		ImageView imgKiss = (ImageView) view.findViewById(R.id.img_kiss);
		final PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		// The transparent background together with outside touch and focus lets a tap outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The popup is shifted 85 dp up from the anchor's bottom edge, so it sits over the row's
		// praise button rather than below it.
		popupWindow.showAsDropDown(imgView, 0, ScreenUtil.dip2px(context, -85));
		imgPraise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Action codes sent to the server: praise 1, kiss 2, hug 3. These are the same
				// codes initInteractiveAction maps to icons.
				addInteractive(gridView, imgView, bean, 1);
			}
		});

		imgHug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				addInteractive(gridView, imgView, bean, 3);
			}
		});

		imgKiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				addInteractive(gridView, imgView, bean, 2);
			}
		});
	}

	/**
	 * 添加点赞
	 */
	private void addInteractive(final GridView gridView, final ImageView imgView, final BabyMomentBean momentBean, final int action) {
		RequestExecutor.addTask(new BaseTask(context, context.getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				// The action goes to the server as a string, e.g. 3 becomes "3".
				return new MomentBiz().addMomentInteractive(momentBean.getId(), action + "");
			}

			@Override
			public void onSuccess(ResponseBean result) {
				MomentInteractiveBean bean = (MomentInteractiveBean) result.getObject();
				// The server decides toggle or add. A returned code of 0 means the interaction was
				// withdrawn, so the matching local entry is removed.
				if (bean.getCode() == 0) {// 取消赞
					imgView.setImageResource(R.mipmap.img_praise_default);
					MomentInteractiveBean remove = null;
					// Matches on both user id and action. If several entries match, the last one
					// is removed.
					for (MomentInteractiveBean interactiveBean : momentBean.getInteractiveList()) {
						if (interactiveBean.getUserId().equals(bean.getUserId()) && interactiveBean.getAction() == bean.getAction()) {
							remove = interactiveBean;
						}
					}
					momentBean.getInteractiveList().remove(remove);
				} else {
					initInteractiveAction(imgView, bean.getAction());
					// Appends the returned bean, so the grid gains one cell for the new
					// interaction.
					momentBean.getInteractiveList().add(bean);
				}

				((InteractiveAdapter<MomentInteractiveBean>) gridView.getAdapter()).notifyDataSetChanged(momentBean.getInteractiveList());
				// Resizes the grid because its width and column count depend on the new entry
				// count.
				updateGridView(gridView, momentBean.getInteractiveList().size());
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(context, result.getInfo());
			}
		});
	}

	private void initInteractiveAction(ImageView imgView, int action) {
		// Only actions 1, 2 and 3 change the icon. Any other value leaves the current image.
		switch (action) {
		case 1:
			imgView.setImageResource(R.mipmap.img_praise_selected);
			break;
		case 2:
			imgView.setImageResource(R.mipmap.img_praise_kiss);
			break;

		case 3:
			imgView.setImageResource(R.mipmap.img_praise_hug);
			break;
		}
	}

	private void updateGridView(GridView gridView, int size) {
		float density = ScreenUtil.density(context);
		// Grid width is size × 110 dp, while each column is only 40 dp wide. With size 3 at
		// density 2.0 that gives 660 px overall and 80 px columns. A size of 0 gives a zero-width
		// grid with zero columns.
		int allWidth = (int) (size * 110 * density);
		int itemWidth = (int) (40 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		// The spacing of 10 is in raw pixels, not scaled by density.
		gridView.setHorizontalSpacing(10);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per interaction keeps every entry on a single row.
		gridView.setNumColumns(size);
	}

	/**
	 * Each row type fills only its own subset of these fields: message rows use the count and
	 * content view, milk and water rows the time, text and content view, photo rows all the rest.
	 * Video rows fill none.
	 */
	public class ViewHolder {
		/** 留言 */
		private TextView txtMessageCount;

		// 照片
		private TextView txtNickName;
		private TextView txtContent;
		private TextView txtCreateTime;
		private ImageView imgCoverImage;
		private TextView txtPhotoCount;
		private ImageView imgShare;
		private ImageView imgPraise;
		private ImageView imgComment;
		private ImageView imgPortrait;
		private GridView gridView;
		private AutoSizeListView listView;
		private View viewRelContent;
		private View viewPraise;
	}

}

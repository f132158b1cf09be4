/*
 * Shows the current baby's home screen. When a baby is selected, it shows a header with the baby
 * and user portraits, age, milk and water totals, height and weight, above a pull-to-refresh
 * timeline of moments. When no baby is selected, it shows a panel to add or scan-link one instead.
 * findViews binds the outer views, init builds the list header and the share popup, and initView
 * on each resume picks the panel and queues three requests through RequestExecutor: baby info,
 * unread message count and the moment list. The count and list handlers share arrayList, whose
 * index 0 may hold a type 1 row carrying the unread count; each handler keeps that row in front of
 * the moments. Broadcasts and activity results patch the list or the header without a full reload.
 */
package com.valmefen.moodo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.AddBabyActivity;
import com.valmefen.moodo.activity.BabyGrowingDataActivity;
import com.valmefen.moodo.activity.ChangeBabyActivity;
import com.valmefen.moodo.activity.ScanConnectBabyActivity;
import com.valmefen.moodo.activity.SendMomentPhotoActivity;
import com.valmefen.moodo.activity.SharePasswordActivity;
import com.valmefen.moodo.adapter.BabyMomentNewAdapter;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.BabyMomentBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.ShareBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.MomentBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.executor.RequestTask;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.utils.SpanStringUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;
import com.valmefen.moodo.widget.pullview.PullToRefreshBase;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the click listener for the header tiles, the add and scan buttons, the two title
 * images and the share text; onClick dispatches on the view id.
 */
public class BabyFragment extends BaseFragment implements View.OnClickListener {
	private Button btnAdd; // 添加宝宝
	private Button btnConnect; // 扫码关联宝宝
	private PullToRefreshListView lvMoment;// 宝宝说列表
	private ImageView imgUserPortrait, imgUserSex; // 用户头像，性别
	private ImageView imgBabyPortrait, imgBabySex; // 宝宝头像，性别
	private ImageView imgLeft, imgRight; // 左右图片
	private TextView txtBabyNickName, txtAge; // 宝宝昵称，年龄
	private TextView txtTotalWater, txtTotalMilk; // 喝水记录，喝奶记录
	private TextView txtHeight, txtWeight; // 身高，体重

	private View viewBabyMain, viewAddBaby; // 有宝宝，没有宝宝
	private View viewMilk, viewWater, viewHeight, viewWeight;
	private RelativeLayout viewRelTitle; // 标题栏
	private TextView txtScan, txtShare;
	private TitleView viewTitle;

	/**
	 * Number of 10-item pages loaded so far; full reloads ask for page 1 with page * 10 items so
	 * everything already shown comes back in one request.
	 */
	private int page = 1; // 页码

	/**
	 * True until cached baby info has been shown once; getBabyInfo reads the cache only while it
	 * is true, so later refreshes go straight to the network result.
	 */
	private boolean isFirst = true;

	// 时间轴列表
	private ArrayList<BabyMomentBean> arrayList;
	/**
	 * Wraps the same arrayList object that the handlers mutate, so every change is followed by a
	 * notifyDataSetChanged call.
	 */
	private BabyMomentNewAdapter adapter;

	// 分享对话框
	private CustomPopupWindow dialog;

	@Override
	protected View getViews() {
		// Kept in view_Parent so findViews can look up the child views from it.
		view_Parent = View.inflate(getActivity(), R.layout.fragment_baby, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) view_Parent.findViewById(R.id.view_title);
		btnAdd = (Button) view_Parent.findViewById(R.id.btn_add);
		btnConnect = (Button) view_Parent.findViewById(R.id.btn_connect);
		viewAddBaby = view_Parent.findViewById(R.id.view_add_baby);
		viewRelTitle = (RelativeLayout) view_Parent.findViewById(R.id.view_header_title);
		imgLeft = (ImageView) view_Parent.findViewById(R.id.img_baby_left);
		imgRight = (ImageView) view_Parent.findViewById(R.id.img_baby_right);
		lvMoment = (PullToRefreshListView) view_Parent.findViewById(R.id.list_moment);
		viewBabyMain = view_Parent.findViewById(R.id.view_baby_main);
	}

	@Override
	protected void init() {
		// initHeaderView binds the header fields that initBabyInfo later writes to, and
		// showShareInformation creates the popup that the share text opens.
		initHeaderView();
		showShareInformation();
	}

	private void initView() {
		// A baby counts as selected only when the global bean exists and has a non-empty id;
		// otherwise the add and scan panel shows and no request is queued.
		if (TApplication.babyBean != null && !TextUtils.isEmpty(TApplication.babyBean.getId())) {
			viewAddBaby.setVisibility(View.GONE);
			viewBabyMain.setVisibility(View.VISIBLE);

			// The header is filled at once from the in-memory bean, then overwritten when the
			// getBabyInfo request returns.
			initBabyInfo(TApplication.babyBean);

			getBabyInfo(TApplication.babyBean.getId());
			getMessageCount();
			// Example: after two load-more pages the field page is 3, so this asks for page 1 with
			// 30 items.
			getMomentList(false, TApplication.babyBean.getId(), 1, page * 10 + "");
		} else {
			viewAddBaby.setVisibility(View.VISIBLE);
			viewBabyMain.setVisibility(View.GONE);
			viewTitle.setTitle(getString(R.string.activity_baby_title));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView runs on every resume, so the baby info, message count and moment list are
		// fetched again each time the fragment becomes visible. The list reloads every page
		// loaded so far in one request, as the pull-down refresh does.
		initView();
	}

	/**
	 * 初始化头部信息
	 */
	private void initHeaderView() {
		// The header is added to the list rather than the layout, so it scrolls away with the
		// timeline and drives the title fade.
		View headerView = View.inflate(getActivity(), R.layout.view_baby_main_headerview, null);
		imgBabyPortrait = (ImageView) headerView.findViewById(R.id.img_baby_portrait);
		imgUserPortrait = (ImageView) headerView.findViewById(R.id.img_user_portrait);
		txtBabyNickName = (TextView) headerView.findViewById(R.id.txt_baby_nickname);
		imgBabySex = (ImageView) headerView.findViewById(R.id.img_baby_sex);
		imgUserSex = (ImageView) headerView.findViewById(R.id.img_user_sex);
		txtAge = (TextView) headerView.findViewById(R.id.txt_age);

		txtTotalMilk = (TextView) headerView.findViewById(R.id.txt_milk_count);
		txtTotalWater = (TextView) headerView.findViewById(R.id.txt_water_count);
		txtHeight = (TextView) headerView.findViewById(R.id.txt_height);
		txtWeight = (TextView) headerView.findViewById(R.id.txt_weight);
		viewMilk = headerView.findViewById(R.id.view_milk);
		viewWater = headerView.findViewById(R.id.view_water);
		viewHeight = headerView.findViewById(R.id.view_height);
		viewWeight = headerView.findViewById(R.id.view_weight);
		txtScan = (TextView) headerView.findViewById(R.id.txt_baby_moment_scan);
		txtShare = (TextView) headerView.findViewById(R.id.txt_baby_moment_share);

		// The title bar starts fully transparent; the scroll listener raises its alpha as the
		// header leaves the screen.
		viewRelTitle.getBackground().setAlpha(0);

		viewMilk.setOnClickListener(this);
		viewWater.setOnClickListener(this);
		viewHeight.setOnClickListener(this);
		viewWeight.setOnClickListener(this);
		txtScan.setOnClickListener(this);
		txtShare.setOnClickListener(this);

		// Added before setAdapter, which ListView requires on releases before API 19 for header
		// views to show.
		lvMoment.getRefreshableView().addHeaderView(headerView);
		arrayList = new ArrayList<BabyMomentBean>();
		adapter = new BabyMomentNewAdapter(getActivity(), arrayList);
		lvMoment.getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected void widgetListener() {
		btnAdd.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);

		lvMoment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onPullToDownRefresh() {
				// Pull-down repeats the three loads of initView, keeping the number of loaded
				// pages.
				getBabyInfo(TApplication.babyBean.getId());
				getMessageCount();
				String pageSize = page * 10 + "";
				getMomentList(false, TApplication.babyBean.getId(), 1, pageSize);
			}

			@Override
			public void onPullToUpRefresh() {
				// Page is advanced before the request and taken back if the request fails, so it
				// always equals the last page loaded.
				page = page + 1;
				getMomentList(true, TApplication.babyBean.getId(), page, "10");
			}
		});
		// Fades the title bar background in as the list scrolls, from transparent at the top to
		// opaque once 240dp have scrolled past.
		lvMoment.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int height;
				View c = view.getChildAt(0);
				if (c == null) {
					height = 0;
				} else {
					int firstVisiblePosition = view.getFirstVisiblePosition();
					int top = c.getTop();
					// Scroll distance is estimated as rows above times the first child's height
					// plus how far that child is pushed off; with position 0 and a top of -120
					// this gives 120.
					height = -top + firstVisiblePosition * c.getHeight();
				}
				// 从0-255表示透明度，0：全透明，255，完全不透明
				int headContentHeight = ScreenUtil.dip2px(getActivity(), 240);
				if (height < headContentHeight) {
					// Linear fade: with headContentHeight 480px (240dp at density 2) and height
					// 120, alpha is 120 * 255 / 480 = 63 after integer division.
					int alpha = height * 255 / headContentHeight;
					viewRelTitle.getBackground().setAlpha(alpha);
				} else {
					// Once the header has scrolled past, the title bar stays fully opaque.
					viewRelTitle.getBackground().setAlpha(255);
				}
			}
		});
	}

	@Override
	public void initGetData() {

	}

	CustomPopupWindow popupWindow;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The four tiles open BabyGrowingDataActivity on tab positions 0 to 3: milk, water,
		// height, weight.
		case R.id.view_milk:
			gotoGrowingDataActivity(0);
			break;
		case R.id.view_water:
			gotoGrowingDataActivity(1);
			break;
		case R.id.view_height:
			gotoGrowingDataActivity(2);
			break;
		case R.id.view_weight:
			gotoGrowingDataActivity(3);
			break;
		case R.id.btn_connect: // 扫码关联宝宝
			Bundle bundle = new Bundle();
			bundle.putBoolean(getActivity().getString(R.string.intent_key_scan_baby), true);
			// Request code 102 is handled in onActivityResult, where the scanned baby is adopted
			// if none is selected.
			IntentUtil.gotoActivityForResult(getActivity(), CaptureActivity.class, bundle, 102);
			break;
		case R.id.btn_add: // 添加宝宝
			IntentUtil.gotoActivity(getActivity(), AddBabyActivity.class);
			break;
		case R.id.img_baby_left: // 切换宝宝
			IntentUtil.gotoActivity(getActivity(), ChangeBabyActivity.class);
			break;
		case R.id.img_baby_right: // 拍照
			Bundle b = new Bundle();
			b.putBoolean(getActivity().getString(R.string.intent_key_boolean), true);
			IntentUtil.gotoActivity(getActivity(), SendMomentPhotoActivity.class, b);
			break;
		case R.id.txt_baby_moment_scan: // 亲友看
			IntentUtil.gotoActivity(getActivity(), ScanConnectBabyActivity.class);
			break;
		case R.id.txt_baby_moment_share: // 分享
			// A popup already on screen is dismissed before it is shown again, anchored at the
			// share text.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.showPopupWindowNew(txtShare, Gravity.BOTTOM);
			break;
		}
	}

	/**
	 * Handles the share popup buttons; each one dismisses the popup first. The public button
	 * fetches a share link, the private button opens SharePasswordActivity, and cancel only
	 * dismisses.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (v.getId()) {
			case R.id.item_btn_select_photo:
				getShareUrl();
				break;
			case R.id.item_btn_take_photo:
				IntentUtil.gotoActivity(getActivity(), SharePasswordActivity.class);
				break;
			}
		}
	};

	/**
	 * Builds the share popup once, reusing a two-button layout whose buttons are relabelled as
	 * public and private sharing.
	 */
	private void showShareInformation() {
		View view = View.inflate(getActivity(), R.layout.view_select_pic_popu, null);
		dialog = new CustomPopupWindow(getActivity(), view);
		Button btnPublic = (Button) view.findViewById(R.id.item_btn_select_photo);
		Button btnPrivate = (Button) view.findViewById(R.id.item_btn_take_photo);
		Button btnCancel = (Button) view.findViewById(R.id.item_btn_cancel);

		btnPublic.setText(getActivity().getString(R.string.activity_share_public));
		btnPrivate.setText(getActivity().getString(R.string.activity_share_private));

		btnPublic.setOnClickListener(listener);
		btnPrivate.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
	}

	/**
	 * 分享公开时间轴
	 */
	private void getShareUrl() {
		// Asks the server for a public timeline link for the current baby and, on success, opens a
		// share dialog with the baby's avatar, a title built from the user's nickname, and the
		// returned url.
		BaseTask baseTask = new BaseTask(getActivity(), getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().shareMomentAxis(TApplication.babyBean.getId(), "", "");
			}

			@Override
			public void onSuccess(ResponseBean result) {
				try {
					// The response object is read as JSON; a missing url field gives an empty
					// content url, and any exception is only printed, so no dialog appears.
					JSONObject jsonObject = new JSONObject(result.getObject().toString());

					ShareBean shareBean = new ShareBean();
					shareBean.setPhotoUrl(TApplication.babyBean.getAvatar());
					shareBean.setTitle(TApplication.userInfoBean.getNickname() + getActivity().getString(R.string.activity_baby_moment_share_title));
					shareBean.setTextContent(getActivity().getString(R.string.activity_baby_moment_share_content));
					shareBean.setContentUrl(jsonObject.optString("url", ""));
					shareBean.setContentId("");
					shareBean.setContentType("moment_share");

					ShareDialogUtil dialog = new ShareDialogUtil(getActivity(), shareBean, null, null);
					dialog.show(shareBean, Gravity.BOTTOM);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(getActivity(), result.getInfo());
			}
		};
		RequestExecutor.addTask(baseTask);
	}

	private void gotoGrowingDataActivity(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt(getActivity().getString(R.string.intent_key_position), position);
		IntentUtil.gotoActivity(getActivity(), BabyGrowingDataActivity.class, bundle);
	}

	/**
	 * 获取未读消息记录
	 */
	private void getMessageCount() {
		// Keeps at most one type 1 message row at index 0: any old row is dropped, and a new one
		// is added only when the server count is above 0.
		BaseTask task = new BaseTask() {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().getMessageCount();
			}

			@Override
			public void onSuccess(ResponseBean result) {
				int count = Integer.parseInt(result.getObject().toString());
				if (arrayList != null && arrayList.size() > 0) {
					if (1 == arrayList.get(0).getType()) {
						arrayList.remove(0);
					}
				}
				if (count > 0) {
					BabyMomentBean babyMomentBean = new BabyMomentBean();
					babyMomentBean.setMessage(count + "");
					babyMomentBean.setType(1);
					arrayList.add(0, babyMomentBean);
				}
				adapter.notifyDataSetChanged(arrayList);
			}

			@Override
			public void onFail(ResponseBean result) {
				LogUtil.i(result.getInfo());
			}
		};
		RequestExecutor.addTask(task);
	}

	/**
	 * 获取宝宝说列表
	 */
	private void getMomentList(final boolean isupOrdown, final String babyId, final int page, final String pagesize) {
		// With isupOrdown true the fetched page is appended, as in load-more; with false the
		// fetched items fill the list as a reload. page here is the parameter, so onFail reaches
		// the field through BabyFragment.this.
		RequestTask task = new RequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().getBabyMomentList(babyId, page + "", pagesize, "3");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean result) {
				lvMoment.onRefreshComplete();

				ArrayList<BabyMomentBean> temp = (ArrayList<BabyMomentBean>) result.getObject();
				BabyMomentBean bean = null;
				// Only a page-1 load clears the list; the type 1 message row is saved first and
				// put back at index 0 afterwards so the unread count survives the reload.
				if (page == 1 && arrayList != null && arrayList.size() > 0) {
					if (1 == arrayList.get(0).getType()) {
						bean = arrayList.get(0);
					}
					arrayList.clear();
				}

				// 加载更多
				if (isupOrdown) {
					// 判断列表是否为空，若不为空添加到最后一条
					// 若列表中存在与刷新取到的数据相同部分，则将相同部分从刷新的temp中移除
					if (!arrayList.isEmpty() && arrayList.size() > 0 && !temp.toString().equals("[]") && temp.size() > 0) {
						// Drops from temp each moment whose id already appears in the list, so a
						// moment already shown is not appended again; each list item removes at
						// most one match, and empty ids never match.
						for (int i = 0; i < arrayList.size(); i++) {
							for (int j = 0; j < temp.size(); j++) {
								if (!TextUtils.isEmpty(arrayList.get(i).getId()) && !TextUtils.isEmpty(temp.get(j).getId())
										&& arrayList.get(i).getId().equals(temp.get(j).getId())) {
									temp.remove(j);
									break;
								}
							}
						}
					}
					arrayList.addAll(temp);
				} else {
					arrayList.addAll(temp);
				}

				// The saved message row is restored only if it still holds a non-empty count.
				if (bean != null && !TextUtils.isEmpty(bean.getMessage())) {
					arrayList.add(0, bean);
				}
				adapter.notifyDataSetChanged(arrayList);
			}

			@Override
			public void onFail(ResponseBean result) {
				lvMoment.onRefreshComplete();
				// On a load-more failure the page increment made in onPullToUpRefresh is undone,
				// so the next pull asks for the same page again.
				if (isupOrdown)
					BabyFragment.this.page--;
				ToastUtil.showToast(getActivity(), result.getInfo());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestCache(ResponseBean result) {
				ArrayList<BabyMomentBean> temp = (ArrayList<BabyMomentBean>) result.getObject();
				// The cached first page replaces the moments shown, below the unread-message row
				// (type 1, index 0) when there is one.
				int first = !arrayList.isEmpty() && 1 == arrayList.get(0).getType() ? 1 : 0;
				// subList(...).clear() removes every item from first to the end in place, so the
				// message row at index 0 is kept.
				arrayList.subList(first, arrayList.size()).clear();
				arrayList.addAll(temp);
				adapter.notifyDataSetChanged();
			}

			@Override
			public ResponseBean getRequestCache() {
				// Only a first-page request of exactly 10 items uses the cache, keyed by user id
				// and path; reloads of several pages (size 20, 30, ...) skip it.
				if (page == 1 && "10".equals(pagesize))
					return loadListCache(TApplication.userInfoBean.getId(), "/api/moment/get_list", BabyMomentBean.class);
				else
					return null;
			}
		};
		RequestExecutor.addTask(task);
	}

	/**
	 * 获取当前宝宝信息
	 */
	private void getBabyInfo(final String babyId) {
		// On the first call cached info is shown before the request returns; the network result
		// then overwrites the header, and a failure only shows a toast.
		RequestTask task = new RequestTask() {

			@Override
			public ResponseBean getRequestCache() {
				return isFirst ? loadObjectCache(babyId, "/api/baby/get_info", BabyBean.class) : null;
			}

			@Override
			public void onRequestCache(ResponseBean result) {
				BabyBean bean = (BabyBean) result.getObject();
				initBabyInfo(bean);
				isFirst = false;
			}
			
			@Override
			public ResponseBean sendRequest() {
				return new BabyBiz().getBabyInfo(babyId);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				BabyBean bean = (BabyBean) result.getObject();
				initBabyInfo(bean);
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(getActivity(), result.getInfo());
			}
		};
		RequestExecutor.addTask(task);
	}

	/**
	 * 设置性别图标
	 */
	private void initSex(String sex, ImageView imgSex) {
		// "1" shows the male icon and "0" the female icon; any other value, null included, leaves
		// the icon as it was.
		if ("1".equals(sex)) {
			imgSex.setImageResource(R.mipmap.icon_sex_male);
		} else if ("0".equals(sex)) {
			imgSex.setImageResource(R.mipmap.icon_sex_female);
		}
	}

	/**
	 * Fills the header from a baby bean; the avatar is loaded only when non-empty, so an empty
	 * value keeps the previous image.
	 */
	private void initBabyInfo(BabyBean bean) {
		if (!TextUtils.isEmpty(bean.getAvatar())) {
			AsyncImageSetter.setRoundImage(getActivity(), bean.getAvatar(), imgBabyPortrait);
		}
		initSex(bean.getSex(), imgBabySex);
		txtBabyNickName.setText(bean.getNickName());
		txtAge.setText(bean.getBirthdayInfo());

		// Milk and water counts are divided by 1000 and shown with an L suffix; double formatting
		// shows 1500 as 1.5 and 2000 as 2.0.
		double water = Double.parseDouble(bean.getWaterCount()) / 1000;
		double milk = Double.parseDouble(bean.getMilkCount()) / 1000;
		txtTotalMilk.setText(SpanStringUtil.setTextSize(getActivity(), milk + "", "L", 14, R.color.font_666666));
		txtTotalWater.setText(SpanStringUtil.setTextSize(getActivity(), water + "", "L", 14, R.color.font_666666));
		txtHeight.setText(SpanStringUtil.setTextSize(getActivity(), bean.getHeight(), "CM", 14, R.color.font_666666));
		txtWeight.setText(SpanStringUtil.setTextSize(getActivity(), bean.getWeight(), "KG", 14, R.color.font_666666));

		// The baby's linked user is shown when it has a nickname; otherwise the signed-in user's
		// avatar and sex are used, and with neither the user views are left unchanged.
		if (bean.getUserBean() != null && !TextUtils.isEmpty(bean.getUserBean().getNickname())) {
			AsyncImageSetter.setRoundImage(getActivity(), bean.getUserBean().getAvatar(), imgUserPortrait);
			initSex(bean.getUserBean().getSex(), imgUserSex);
		} else if (TApplication.userInfoBean != null) {
			AsyncImageSetter.setRoundImage(getActivity(), TApplication.userInfoBean.getAvatar(), imgUserPortrait);
			initSex(TApplication.userInfoBean.getSex(), imgUserSex);
		}
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		// The message-count broadcast acts only when index 0 is the type 1 message row; otherwise
		// the other actions are checked.
		if (BroadcastFilters.ACTION_GET_MESSAGE_COUNT.equals(intent.getAction()) && !arrayList.isEmpty()
				&& 1 == arrayList.get(0).getType()) {
			// When index 0 is the message row, its count is decremented. When the count reaches
			// 0, the row is removed instead of being replaced.
			int count = Integer.parseInt(arrayList.get(0).getMessage()) - 1;
			if (count > 0) {
				BabyMomentBean babyMomentBean = new BabyMomentBean();
				babyMomentBean.setMessage(count + "");
				babyMomentBean.setType(1);
				arrayList.remove(0);
				// The row is replaced by a new bean rather than updated in place, then the adapter
				// is notified.
				arrayList.add(0, babyMomentBean);
				adapter.notifyDataSetChanged(arrayList);
			} else {
				arrayList.remove(0);
				adapter.notifyDataSetChanged(arrayList);
			}
		} else if (BroadcastFilters.ACTION_GET_BABY_INFO.equals(intent.getAction())) {
			// Redraws the header from the global bean without any request.
			initBabyInfo(TApplication.babyBean);
		} else if (BroadcastFilters.ACTION_GET_MOMENT_LIST.equals(intent.getAction())) {
			// Reloads every page shown so far in one page-1 request, as the pull-down refresh
			// does.
			getMomentList(false, TApplication.babyBean.getId(), 1, page * 10 + "");
		}
		// The base class receives the broadcast after this fragment has handled it.
		super.onReceive(context, intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 104 returns an edited moment: it replaces the item at the returned index in
		// arrayList, but only when the index and a bean with a non-empty id are both present.
		if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int position = data.getIntExtra(getString(R.string.intent_key_position), -1);
				BabyMomentBean bean = (BabyMomentBean) data.getSerializableExtra(getString(R.string.intent_key_serializable));
				if (position != -1 && bean != null && !TextUtils.isEmpty(bean.getId())) {
					arrayList.remove(position);
					arrayList.add(position, bean);
					adapter.notifyDataSetChanged(arrayList);
				}
			}
		} else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				BabyBean bean = (BabyBean) data.getSerializableExtra(getActivity().getString(R.string.intent_key_serializable));
				// A scanned baby is adopted only when none is selected: it is saved to the
				// database, set as the global baby, and initView then switches to the main panel
				// and loads its data.
				if (TApplication.babyBean == null || TextUtils.isEmpty(TApplication.babyBean.getId())) {
					if (bean != null && !TextUtils.isEmpty(bean.getId())) {
						new DataBaseUtil().insertBabyInfo(bean);
						TApplication.setBabyBean(bean);
						initView();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	class ItemRecord {
		int height = 0;
		int top = 0;
	}
}

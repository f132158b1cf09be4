/*
 * Shows growing-data records of type "4" with weight strings: a header with the date of the first
 * listed record, the baby's age and the current weight, above a pull-to-refresh list.
 * getWeightDetail loads pages into arrayList, and setValue derives the header from the first entry
 * and pushes the list to the adapter. A popup started from the header lets the baby's creator post
 * a new value through updateGrowingData, which then reloads page 1. The page field is shared by
 * the pull listeners and that reload.
 */
package com.valmefen.moodo.fragment.growing;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.GrowingRecordAdapter;
import com.valmefen.moodo.bean.GrowingDataBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.GrowingDataBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.executor.RequestTask;
import com.valmefen.moodo.fragment.BaseFragment;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.MathUtils;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomHeightOrWeightPopupWindow;
import com.valmefen.moodo.widget.pullview.PullToRefreshBase;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class WeightRecordFragment extends BaseFragment {

	private GrowingRecordAdapter<GrowingDataBean> adapter;

	private TextView txtNewData;
	private TextView txtAge;
	private TextView txtCurrentWeight;
	private TextView txtUpdateWeight;
	private PullToRefreshListView listView;

	private CustomHeightOrWeightPopupWindow weightPopWindow;
	private ArrayList<GrowingDataBean> arrayList;
	private int page = 1;

	/** 数据 */
	private ArrayList<String> list;

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(), R.layout.view_listview, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		listView = (PullToRefreshListView) view_Parent.findViewById(R.id.list_record);
	}

	@Override
	protected void widgetListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onPullToDownRefresh() {
				// Pull-down reloads all pages shown in one request, e.g. page 2 gives page 1 with
				// size "20", keeping page unchanged.
				String pageSize = "" + page * 10;
				getWeightDetail(false, 1, pageSize);
			}

			@Override
			// 上拉加载更多
			public void onPullToUpRefresh() {
				// Pull-up passes true so onSuccess drops entries whose ids are already listed.
				page++;
				// 获取更多数据
				getWeightDetail(true, page, "10");
			}
		});
	}

	@Override
	protected void init() {
		arrayList = new ArrayList<GrowingDataBean>();
		initHeadView();
	}

	private void initHeadView() {

		View view = View.inflate(getActivity(), R.layout.view_weight, null);
		txtNewData = (TextView) view.findViewById(R.id.txt_new_data);
		txtAge = (TextView) view.findViewById(R.id.txt_age);
		txtCurrentWeight = (TextView) view.findViewById(R.id.txt_current_weight);
		txtUpdateWeight = (TextView) view.findViewById(R.id.txt_update_weight);
		txtUpdateWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing an open popup first makes a second tap show it anew instead of
				// stacking it.
				if (weightPopWindow != null && weightPopWindow.isShowing()) {
					weightPopWindow.dismiss();
				}
				weightPopWindow.showPopupWindowNew(txtUpdateWeight, Gravity.BOTTOM);
			}
		});

		// The header goes in before setAdapter, as older ListView versions require.
		listView.getRefreshableView().addHeaderView(view);

		adapter = new GrowingRecordAdapter<GrowingDataBean>(getActivity(), arrayList, "4");
		listView.getRefreshableView().setAdapter(adapter);

		// The update button is visible only when the baby's creator id equals the signed-in user's
		// id; INVISIBLE keeps its space in the layout.
		if (TApplication.babyBean != null
				&& TApplication.babyBean.getCreateUserId().equals(TApplication.userInfoBean.getId())) {
			txtUpdateWeight.setVisibility(View.VISIBLE);
		} else {
			txtUpdateWeight.setVisibility(View.INVISIBLE);
		}
		getWeightDetail(false, page, "10");

		// The popup is built in this same call, before any tap on the update button can reach it.
		initWeightPopupWindow();
	}

	@Override
	public void initGetData() {

	}

	private void getWeightDetail(final boolean isUpOrDown, final int page, final String pageSize) {

		RequestExecutor.addTask(new RequestTask() {

			@Override
			public ResponseBean sendRequest() {

				return new GrowingDataBiz()
						.getGrowingList(TApplication.babyBean.getId(), "4", page + "", pageSize);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				listView.onRefreshComplete();
				ArrayList<GrowingDataBean> temp = (ArrayList<GrowingDataBean>) result.getObject();
				// A page-1 result replaces arrayList rather than appending to it.
				if (page == 1)
					arrayList.clear();
				if (isUpOrDown) {
					if (temp != null && temp.size() > 0) {
						if (arrayList != null && arrayList.size() > 0) {
							for (int i = 0; i < arrayList.size(); i++) {
								for (int j = 0; j < temp.size(); j++) {
									if (!TextUtils.isEmpty(temp.get(j).getId())
											&& !TextUtils.isEmpty(arrayList.get(i).getId())) {
										// Only non-empty ids are compared, so entries without an
										// id are always kept.
										if (temp.get(j).getId().equals(arrayList.get(i).getId())) {
											temp.remove(j);
										}
									}
								}

							}
						}
					}
					arrayList.addAll(temp);
				} else {
					arrayList.addAll(temp);
				}
				// setValue both refreshes the header and hands the merged list to the adapter.
				setValue(arrayList);

			}

			@Override
			public void onFail(ResponseBean result) {

				listView.onRefreshComplete();
				ToastUtil.showToast(getActivity(), result.getInfo());
			}

			@Override
			public void onRequestCache(ResponseBean result) {

				// The cached list replaces the arrayList reference, and later pages are appended
				// to it.
				arrayList = (ArrayList<GrowingDataBean>) result.getObject();
				setValue(arrayList);
			}

			@Override
			public ResponseBean getRequestCache() {

				// Only page 1 is cached; other pages return null.
				return page == 1 ? loadListCache(TApplication.babyBean.getId(), "/api/growing/get_list4",
						GrowingDataBean.class) : null;
			}
		});
	}

	/**
	 * Takes the header data from element 0. The day difference between today as "yyyy-MM-dd" and
	 * createTime picks the label: 0 gives the today string, 1 gives yesterday, any other value
	 * reformats createTime to "MM-dd". If that parse fails, showStr stays empty.
	 */
	private void setValue(ArrayList<GrowingDataBean> arrayList) {

		if (arrayList != null && arrayList.size() > 0) {
			GrowingDataBean bean = arrayList.get(0);
			String showStr = "";
			int day = DateUtil.getCalculateTime(DateUtil.getDate("yyyy-MM-dd"), bean.getCreateTime());
			switch (day) {
			case 0:
				showStr = getActivity().getString(R.string.today);
				break;
			case 1:
				showStr = getActivity().getString(R.string.yesterday);
				break;
			default:

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date dateTime;
				try {
					dateTime = sdf.parse(bean.getCreateTime());

					SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
					showStr = dateFormat.format(dateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			}

			txtNewData.setText(String.format(getActivity().getString(R.string.data_new_record), showStr));
			txtAge.setText(String.format(getActivity().getString(R.string.data_baby_age), bean.getBirthdayInfo()));
			double value = MathUtils.round4String(bean.getValue(), 1);
			txtCurrentWeight.setText(String.format(getActivity().getString(R.string.weight_current_weight), value));

			adapter.notifyDataSetChanged(arrayList);
		} else {
			// With no records the three header fields show placeholders and the weight is
			// formatted from the string "0".
			txtNewData.setText(getActivity().getString(R.string.no_record));
			txtAge.setText(getActivity().getString(R.string.no_record));
			txtCurrentWeight.setText(String.format(getActivity().getString(R.string.weight_current_weight), "0"));
		}

	}

	/**
	 * The popup gets the ten suffixes and a title; the string it reports on completion goes
	 * straight to updateGrowingData.
	 */
	private void initWeightPopupWindow() {
		list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			list.add("." + i);
		}
		weightPopWindow = new CustomHeightOrWeightPopupWindow(getActivity(), 1, 39, list, getActivity().getString(
				R.string.activity_post_time_select_weight));
		weightPopWindow.setSaveDataListener(new CustomHeightOrWeightPopupWindow.SaveDataListener() {

			@Override
			public void onComplete(String value) {

				updateGrowingData(value);
			}
		});
	}

	private void updateGrowingData(final String value) {
		RequestExecutor.addTask(new BaseTask(getActivity(), getActivity().getString(R.string.process_handle_wait),
				false) {

			@Override
			public ResponseBean sendRequest() {

				// The picked string is posted unchanged as a type "4" entry for the current baby.
				return new GrowingDataBiz().addGrowingData(TApplication.babyBean.getId(), "4", value);
			}

			@Override
			public void onSuccess(ResponseBean result) {

				// 更新数据
				// The page field goes back to 1 with it, so the next pull-up asks for page 2.
				page = 1;
				// Reloading with false and page 1 makes onSuccess clear arrayList, so the header
				// shows the list's new first entry.
				getWeightDetail(false, 1, "10");
			}

			@Override
			public void onFail(ResponseBean result) {

				ToastUtil.showToast(getActivity(), result.getInfo());
			}
		});
	}

}

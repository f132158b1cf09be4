/*
 * Shows a baby's height records as a pull-to-refresh list, under a header with the first record's
 * date, the baby's age and its height, and lets the baby's creator save a new height. init builds
 * the header and binds the adapter to the shared arrayList. It then loads page 1 and creates the
 * picker popup. Pull-down reloads every loaded row as one page-1 request of page*10 rows; pull-up
 * advances page and appends the next 10. Every result, from the network or from cache, goes
 * through setValue, which fills the header and refreshes the adapter. A value picked in the popup
 * is saved as a new record and then page 1 is reloaded.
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

/**
 * Silences the lint warning for SimpleDateFormat built without a Locale, as setValue does twice.
 */
@SuppressLint("SimpleDateFormat")
public class HeightRecordFragment extends BaseFragment {

	private PullToRefreshListView listView;
	private TextView txtNewData, txtAge, txtCurrentHeight, txtUpdateHeight;
	/**
	 * Rows behind the adapter, shared by every load callback; a page-1 result clears it before new
	 * rows are added.
	 */
	private ArrayList<GrowingDataBean> arrayList;
	private GrowingRecordAdapter<GrowingDataBean> adapter;

	private CustomHeightOrWeightPopupWindow heightPopWindow;
	private ArrayList<String> list;

	/**
	 * Count of 10-row pages loaded so far; pull-up raises it before its request, and pull-down
	 * uses it to size one request covering all of them.
	 */
	private int page = 1;

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(), R.layout.view_listview, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		listView = (PullToRefreshListView) view_Parent
				.findViewById(R.id.list_record);
	}

	@Override
	protected void widgetListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullToDownRefresh() {
				// Reloads every row seen so far in one page-1 request: after two pull-ups page is
				// 3, so 30 rows are asked for and the list is replaced.
				String moreNum = page * 10 + "";
				getHeightDetail(false, 1, moreNum);
			}

			@Override
			public void onPullToUpRefresh() {
				// Raised before the request, so the first pull-up asks for page 2.
				page++;
				getHeightDetail(true, page, "10");
			}
		});
	}

	@Override
	protected void init() {
		arrayList = new ArrayList<GrowingDataBean>();
		initHeadView();
	}

	private void initHeadView() {
		View view = View.inflate(getActivity(), R.layout.view_height, null);
		txtNewData = (TextView) view.findViewById(R.id.txt_new_data);
		txtAge = (TextView) view.findViewById(R.id.txt_age);
		txtCurrentHeight = (TextView) view.findViewById(R.id.txt_current_height);
		txtUpdateHeight = (TextView) view.findViewById(R.id.txt_update_height);

		txtUpdateHeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An already open picker is dismissed before it is shown again, anchored to the
				// button with bottom gravity.
				if (heightPopWindow != null && heightPopWindow.isShowing()) {
					heightPopWindow.dismiss();
				}
				heightPopWindow.showPopupWindowNew(txtUpdateHeight,
						Gravity.BOTTOM);
			}
		});

		// The header goes in before setAdapter; ListView before API 19 rejects headers added after
		// an adapter is set.
		listView.getRefreshableView().addHeaderView(view);
		adapter = new GrowingRecordAdapter<GrowingDataBean>(getActivity(),
				arrayList, "3");
		listView.getRefreshableView().setAdapter(adapter);

		// Only the user who created the baby's profile gets the update button; INVISIBLE still
		// keeps its space in the header layout.
		if (TApplication.babyBean != null
				&& TApplication.babyBean.getCreateUserId().equals(
						TApplication.userInfoBean.getId())) {
			txtUpdateHeight.setVisibility(View.VISIBLE);
		} else {
			txtUpdateHeight.setVisibility(View.INVISIBLE);
		}

		// page is still 1 here, so this first load is also the only one that can be served from
		// cache.
		getHeightDetail(false, page, "10");

		initHeightPopupWindow();
	}

	@Override
	public void initGetData() {
	}

	// 获取身高记录列表
	private void getHeightDetail(final boolean isUpOrDown, final int page,
			final String pageSize) {
		// isUpOrDown true merges a new page into the list; false replaces the list when page is 1.
		// The page number is sent as a string, like pageSize.
		RequestExecutor.addTask(new RequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return new GrowingDataBiz().getGrowingList(
						TApplication.babyBean.getId(), "3", page + "", pageSize);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				listView.onRefreshComplete();
				ArrayList<GrowingDataBean> temp = (ArrayList<GrowingDataBean>) result
						.getObject();

				// A page-1 result replaces the list; this is how pull-down and the reload after a
				// save drop stale rows.
				if (page == 1) {
					arrayList.clear();
				}

				// On pull-up, new rows whose non-empty id matches a row already listed are removed
				// before appending, so they are not shown twice.
				if (isUpOrDown) {
					if (temp != null && temp.size() > 0) {
						if (arrayList != null && arrayList.size() > 0) {
							for (int i = 0; i < arrayList.size(); i++) {
								for (int j = 0; j < temp.size(); j++) {
									if (!TextUtils.isEmpty(temp.get(j).getId())
											&& !TextUtils.isEmpty(arrayList.get(
													i).getId())
											&& temp.get(j).getId()
													.equals(arrayList.get(i)
															.getId())) {
										temp.remove(j);
									}
								}
							}
						}
					}
					arrayList.addAll(temp);
				} else {
					arrayList.addAll(temp);
				}
				// Header and adapter are refreshed from the whole list, not only from the new
				// page.
				setValue(arrayList);
			}

			@Override
			public void onFail(ResponseBean result) {
				listView.onRefreshComplete();
				ToastUtil.showToast(getActivity(), result.getInfo());
			}

			@Override
			public void onRequestCache(ResponseBean result) {
				// The cached list replaces the field itself, and setValue passes that list on to
				// the adapter.
				arrayList = (ArrayList<GrowingDataBean>) result.getObject();
				setValue(arrayList);
			}

			@Override
			public ResponseBean getRequestCache() {
				// The cache key is the baby id plus the type-3 list path, so each baby's cached
				// heights are kept apart. Only page 1 has a cache.
				return page == 1 ? loadListCache(TApplication.babyBean.getId(),
						"/api/growing/get_list3", GrowingDataBean.class) : null;
			}
		});
	}

	/**
	 * The header reads only element 0. A null or empty list shows the no-record text with a height
	 * of 0 and does not notify the adapter.
	 */
	private void setValue(ArrayList<GrowingDataBean> arrayList) {
		if (arrayList != null && arrayList.size() > 0) {
			GrowingDataBean bean = arrayList.get(0);
			String time = DateUtil.getDate("yyyy-MM-dd");
			// Day difference between today and the record's createTime, both as yyyy-MM-dd text: 0
			// shows today, 1 shows yesterday, and any other count shows the record's month and day
			// as MM-dd.
			int day = DateUtil.getCalculateTime(time, bean.getCreateTime());
			String showStr = "";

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
					// A createTime that does not parse leaves showStr empty, so the header shows
					// its template with a blank date.
					e.printStackTrace();
				}
				break;
			}

			txtNewData.setText(String.format(
					getActivity().getString(R.string.data_new_record), showStr));
			txtAge.setText(String.format(
					getActivity().getString(R.string.data_baby_age),
					bean.getBirthdayInfo()));
			double value = MathUtils.round4String(bean.getValue(), 1);

			txtCurrentHeight.setText(String.format(getActivity().getString(
					R.string.height_current_height), value));
			adapter.notifyDataSetChanged(arrayList);

		} else {
			txtNewData.setText(getActivity().getString(R.string.no_record));
			txtAge.setText(getActivity().getString(R.string.no_record));
			txtCurrentHeight.setText(String.format(getActivity().getString(
					R.string.height_current_height), "0"));
		}
	}

	private void initHeightPopupWindow() {
		// The picker's fraction column holds .0 to .9, so a picked height has at most one decimal
		// place.
		list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			list.add("." + i);
		}
		// 身高
		heightPopWindow = new CustomHeightOrWeightPopupWindow(getActivity(),
				20, 139, list, getActivity().getString(
						R.string.activity_post_time_select_height));
		// The picked value string is sent as a new type-3 record.
		heightPopWindow.setSaveDataListener(new CustomHeightOrWeightPopupWindow.SaveDataListener() {
			@Override
			public void onComplete(String value) {
				updateGrowingData(value);
			}
		});
	}

	// 更新成长数据。Type  1:喝奶，2:睡觉，3:身高，4:体重
	private void updateGrowingData(final String value) {
		// Runs the save as a BaseTask with the wait message from the string resources.
		RequestExecutor.addTask(new BaseTask(getActivity(), getActivity()
				.getString(R.string.process_handle_wait), false) {
			@Override
			public ResponseBean sendRequest() {
				return new GrowingDataBiz().addGrowingData(
						TApplication.babyBean.getId(), "3", value);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				// After a successful save, reload page 1 with 10 rows so the new record appears at
				// the top. The page field goes back to 1 with it, so the next pull-up asks for page 2.
				page = 1;
				getHeightDetail(false, 1, "10");
			}

			@Override
			public void onFail(ResponseBean result) {
				// On failure the list is not reloaded; the server's message is shown as a toast.
				ToastUtil.showToast(getActivity(), result.getInfo());
			}
		});
	}
}

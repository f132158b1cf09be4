/*
 * Shows a baby's milk records: a header with today's total, an average and a chart built from the
 * last-day data, above a pull-to-refresh list of type-1 records. init binds the adapter to
 * dataList and starts two separate requests. getLastDayList fills the header and chart.
 * getGrowingDataList loads the list. Paging works as in the height list: pull-down reloads page*10
 * rows as page 1, and pull-up advances page and appends 10 rows, dropping those whose id is
 * already listed. Both requests can also be served from cache.
 */
package com.valmefen.moodo.fragment.growing;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.GrowingRecordAdapter;
import com.valmefen.moodo.bean.GrowingDataBean;
import com.valmefen.moodo.bean.GrowingLastDayBean;
import com.valmefen.moodo.bean.LastDayBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.GrowingDataBiz;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.executor.RequestTask;
import com.valmefen.moodo.fragment.BaseFragment;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.view.RectView;
import com.valmefen.moodo.widget.pullview.PullToRefreshBase;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 喝奶记录
 */
public class MilkRecordFragment extends BaseFragment {

	private PullToRefreshListView lvMilkRecord;
	private TextView txtRecord, txtTodayTotal, txtAverage;
	private ArrayList<GrowingDataBean> dataList;
	private GrowingRecordAdapter<GrowingDataBean> adapter;
	private RectView viewRect;
	/**
	 * Latest last-day response, from the network or from cache; it feeds the header texts and the
	 * chart.
	 */
	private GrowingLastDayBean lastDayBean;

	/**
	 * Count of 10-row pages loaded; pull-up raises it before requesting, and pull-down uses it to
	 * size its reload.
	 */
	private int page = 1;

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(), R.layout.view_listview, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		lvMilkRecord = (PullToRefreshListView) view_Parent
				.findViewById(R.id.list_record);
	}

	@Override
	protected void widgetListener() {
		lvMilkRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullToDownRefresh() {
				// Asks for every loaded row in one page-1 request; for example, 2 loaded pages
				// give a request for 20 rows.
				String moreNum = page * 10 + "";
				getGrowingDataList(false, 1, moreNum);
			}

			@Override
			public void onPullToUpRefresh() {
				// Raised first, so the first pull-up fetches page 2.
				page++;
				getGrowingDataList(true, page, "10");
			}
		});
	}

	@Override
	protected void init() {
		dataList = new ArrayList<GrowingDataBean>();
		initHeadView();
	}

	private void initHeadView() {
		View view = View.inflate(getActivity(),
				R.layout.view_growing_data_headview, null);
		txtTodayTotal = (TextView) view.findViewById(R.id.txt_today_total);
		txtAverage = (TextView) view.findViewById(R.id.txt_average);
		viewRect = (RectView) view.findViewById(R.id.view_rect);
		txtRecord = (TextView) view.findViewById(R.id.txt_record);
		txtRecord.setText(getActivity().getString(R.string.milk_record));

		// The header goes in before setAdapter, the order ListView before API 19 requires.
		lvMilkRecord.getRefreshableView().addHeaderView(view);
		adapter = new GrowingRecordAdapter<GrowingDataBean>(getActivity(),
				dataList, "1");
		lvMilkRecord.getRefreshableView().setAdapter(adapter);
		// Header data and list data come from separate tasks, and each part fills in when its own
		// response arrives.
		getLastDayList();
		getGrowingDataList(false, page, "10");
	}

	@Override
	public void initGetData() {
	}

	private void getLastDayList() {
		RequestExecutor.addTask(new RequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return new GrowingDataBiz().getGrowingLastDayList(
						TApplication.babyBean.getId(), "1");
			}

			@Override
			public void onSuccess(ResponseBean result) {
				lastDayBean = (GrowingLastDayBean) result.getObject();
				// A null object leaves the header and chart as they were.
				if (lastDayBean != null) {
					setValue(lastDayBean);
				}
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(getActivity(), result.getInfo());
			}

			@Override
			public void onRequestCache(ResponseBean result) {
				lastDayBean = (GrowingLastDayBean) result.getObject();
				if (lastDayBean != null) {
					setValue(lastDayBean);
				}
			}

			@Override
			public ResponseBean getRequestCache() {
				// Cached by baby id plus the type-1 last-day path; unlike the list cache, it is
				// not limited to the first page.
				return loadObjectCache(TApplication.babyBean.getId(),
						"/api/growing/get_last_day1", GrowingLastDayBean.class);
			}
		});
	}

	/**
	 * Header texts come straight from the bean. The chart gets one integer per last-day entry,
	 * labelled MM-dd for the first entry and dd for the rest, so the month appears only on the
	 * first label.
	 */
	private void setValue(GrowingLastDayBean bean) {
		txtAverage.setText(String.format(
				getActivity().getString(R.string.milk_7_day), bean.getAverage()));
		txtTodayTotal.setText(String.format(
				getActivity().getString(R.string.data_today_total),
				bean.getDayCount()));

		ArrayList<String> xTitle = new ArrayList<String>();
		LastDayBean lastDayBean;
		int value[] = new int[bean.getLastDayBean().size()];

		for (int i = 0; i < bean.getLastDayBean().size(); i++) {
			lastDayBean = bean.getLastDayBean().get(i);
			// Each value must be an integer string and each createTime a whole-number timestamp;
			// parseInt or parseLong throws on anything else.
			value[i] = Integer.parseInt(lastDayBean.getValue());
			if (i == 0) {
				xTitle.add(DateUtil.formatDateTime(
						Long.parseLong(lastDayBean.getCreateTime()), "MM-dd"));
			} else {
				xTitle.add(DateUtil.formatDateTime(
						Long.parseLong(lastDayBean.getCreateTime()), "dd"));
			}
		}

		// The y-axis labels are fixed at 1200 down to 0 in steps of 200, seven labels whatever the
		// data values are.
		ArrayList<String> yTitle = new ArrayList<String>();
		yTitle.add("1200");
		yTitle.add("1000");
		yTitle.add("800");
		yTitle.add("600");
		yTitle.add("400");
		yTitle.add("200");
		yTitle.add("0");

		viewRect.initView(xTitle, yTitle, value);
		viewRect.updateThisData(value);
	}

	// 获取喝奶记录列表
	private void getGrowingDataList(final boolean isUp, final int page,
			final String pageSize) {
		// Same page merging as the height list, but only the adapter is refreshed, since the
		// header here comes from getLastDayList.
		RequestExecutor.addTask(new RequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return new GrowingDataBiz().getGrowingList(TApplication.babyBean.getId(), "1", page + "", pageSize);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				lvMilkRecord.onRefreshComplete();
				ArrayList<GrowingDataBean> temp = (ArrayList<GrowingDataBean>) result
						.getObject();

				// Any page-1 result, from the first load or from pull-down, replaces the list.
				if (page == 1) {
					dataList.clear();
				}

				// On pull-up, new rows whose non-empty id is already in dataList are removed
				// before appending.
				if (isUp) {
					if (temp != null && temp.size() > 0) {
						if (dataList != null && dataList.size() > 0) {
							for (int i = 0; i < dataList.size(); i++) {
								for (int j = 0; j < temp.size(); j++) {
									if (!TextUtils.isEmpty(temp.get(j).getId())
											&& !TextUtils.isEmpty(dataList.get(i).getId())
											&& temp.get(j).getId().equals(dataList.get(i).getId())) {
										temp.remove(j);
									}
								}
							}
						}
					}

					dataList.addAll(temp);
				} else {
					dataList.addAll(temp);
				}
				adapter.notifyDataSetChanged(dataList);
			}

			@Override
			public void onFail(ResponseBean result) {
				lvMilkRecord.onRefreshComplete();
				ToastUtil.showToast(getActivity(), result.getInfo());
			}

			@Override
			public void onRequestCache(ResponseBean result) {
				// The cached page-1 list replaces dataList and is passed to the adapter.
				dataList = (ArrayList<GrowingDataBean>) result.getObject();
				adapter.notifyDataSetChanged(dataList);
			}
			
			@Override
			public ResponseBean getRequestCache() {
				// Only page 1 is read from cache, keyed by baby id and the type-1 list path.
				return(page == 1) ? loadListCache(TApplication.babyBean.getId(),
						"/api/growing/get_list1", GrowingDataBean.class) : null;
			}
		});
	}
}

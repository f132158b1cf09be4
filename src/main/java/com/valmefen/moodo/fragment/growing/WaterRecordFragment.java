/*
 * Shows growing-data records of type "2", labelled with the water strings: a header with today's
 * total, a seven-day average and a bar chart sits above a pull-to-refresh list of entries. init
 * builds the header and adapter, then queues two requests through RequestExecutor, one for the
 * last-days summary and one for the paged entry list. Each request can also deliver a cached
 * result through getRequestCache and onRequestCache, besides the network result in onSuccess or
 * onFail. The page field and dataList are shared by the pull listeners and the list callbacks.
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

public class WaterRecordFragment extends BaseFragment {

	private GrowingRecordAdapter<GrowingDataBean> adapter;

	private TextView txtTodayTotal;
	private TextView txtAverage;
	private TextView txtRecord;

	private RectView viewRect;
	private PullToRefreshListView lvWaterRecord;
	private ArrayList<GrowingDataBean> dataList;
	private GrowingLastDayBean lastDayBean;
	/**
	 * Counts the pages of ten loaded so far; it only grows on pull-up, and pull-down uses it to
	 * size a single reload.
	 */
	private int page = 1;

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(), R.layout.view_listview, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		lvWaterRecord = (PullToRefreshListView) view_Parent.findViewById(R.id.list_record);
	}

	@Override
	protected void widgetListener() {
		lvWaterRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onPullToDownRefresh() {
				// Pull-down reloads everything shown in one request: with page 3 it asks for page
				// 1 with size "30", so the list refreshes without resetting page.
				String pageSize = "" + page * 10;
				getGrowingDataList(false, 1, pageSize);
			}

			@Override
			// 上拉加载更多
			public void onPullToUpRefresh() {
				// page is advanced before the request, so the next ten entries are fetched and
				// appended rather than page 1 again.
				page++;
				// 获取更多数据
				getGrowingDataList(false, page, "10");
			}
		});
	}

	@Override
	protected void init() {
		dataList = new ArrayList<GrowingDataBean>();
		initHeadView();
	}

	private void initHeadView() {

		View view = View.inflate(getActivity(), R.layout.view_growing_data_headview, null);

		txtTodayTotal = (TextView) view.findViewById(R.id.txt_today_total);
		txtAverage = (TextView) view.findViewById(R.id.txt_average);
		viewRect = (RectView) view.findViewById(R.id.view_rect);
		txtRecord = (TextView) view.findViewById(R.id.txt_record);
		txtRecord.setText(getActivity().getString(R.string.water_record));

		// The header is added before setAdapter, which older ListView versions require.
		lvWaterRecord.getRefreshableView().addHeaderView(view);

		adapter = new GrowingRecordAdapter<GrowingDataBean>(getActivity(), dataList, "1");
		lvWaterRecord.getRefreshableView().setAdapter(adapter);

		// Both requests are queued only after the header views and adapter exist, because their
		// callbacks write to viewRect, the text views and adapter.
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

				return new GrowingDataBiz().getGrowingLastDayList(TApplication.babyBean.getId(), "2");
			}

			@Override
			public void onSuccess(ResponseBean result) {
				lastDayBean = (GrowingLastDayBean) result.getObject();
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

				// The cache entry is keyed by the baby id and the endpoint path, so each baby has
				// its own cached summary.
				return loadObjectCache(TApplication.babyBean.getId(), "/api/growing/get_last_day2",
						GrowingLastDayBean.class);
			}
		});
	}

	/**
	 * Fills the header texts and the chart from the summary bean. Each day's value must parse as
	 * an int and its createTime as epoch milliseconds, or parsing throws. Only the first x label
	 * carries the month: three days give labels like "MM-dd", "dd", "dd".
	 */
	private void setValue(GrowingLastDayBean bean) {
		txtAverage.setText(String.format(getActivity().getString(R.string.water_7_day), bean.getAverage()));
		txtTodayTotal.setText(String.format(getActivity().getString(R.string.data_today_total), bean.getDayCount()));
		ArrayList<String> xTitle = new ArrayList<String>();
		int[] value = new int[bean.getLastDayBean().size()];
		for (int i = 0; i < bean.getLastDayBean().size(); i++) {

			LastDayBean lastDayBean = bean.getLastDayBean().get(i);
			value[i] = Integer.parseInt(lastDayBean.getValue());
			if (i == 0)
				xTitle.add(DateUtil.formatDateTime(Long.parseLong(lastDayBean.getCreateTime()), "MM-dd"));
			else
				xTitle.add(DateUtil.formatDateTime(Long.parseLong(lastDayBean.getCreateTime()), "dd"));
		}

		// The y labels are fixed from 1200 down to 0 in steps of 200, top first; the values are
		// not rescaled to fit them.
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

	/**
	 * isUp selects the merge that drops fetched entries already in dataList; with false the
	 * fetched entries are appended as they are.
	 */
	private void getGrowingDataList(final boolean isUp, final int page, final String pageSize) {
		RequestExecutor.addTask(new RequestTask() {

			@Override
			public ResponseBean sendRequest() {

				return new GrowingDataBiz().getGrowingList(TApplication.babyBean.getId(), "2", page + "", pageSize);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				lvWaterRecord.onRefreshComplete();
				ArrayList<GrowingDataBean> temp = (ArrayList<GrowingDataBean>) result.getObject();
				// A page-1 result, whether first load or pull-down reload, replaces the list
				// instead of appending to it.
				if (page == 1)
					dataList.clear();
				if (isUp) {
					if (temp != null && temp.size() > 0) {
						if (dataList != null && dataList.size() > 0) {
							for (int i = 0; i < dataList.size(); i++) {
								for (int j = 0; j < temp.size(); j++) {
									// Ids are compared only when both are non-empty, so entries
									// without an id are never treated as duplicates.
									if (!TextUtils.isEmpty(temp.get(j).getId())
											&& !TextUtils.isEmpty(dataList.get(i).getId())) {
										if (temp.get(j).getId().equals(dataList.get(i).getId())) {
											temp.remove(j);
										}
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
				lvWaterRecord.onRefreshComplete();
				ToastUtil.showToast(getActivity(), result.getInfo());
			}

			@Override
			public void onRequestCache(ResponseBean result) {
				// The cached list replaces the dataList reference itself, so later pages are
				// appended to it.
				dataList = (ArrayList<GrowingDataBean>) result.getObject();
				adapter.notifyDataSetChanged(dataList);
			}

			@Override
			public ResponseBean getRequestCache() {

				// Only the first page has a cache; later pages return null and go to the network
				// alone.
				return page == 1 ? loadListCache(TApplication.babyBean.getId(), "/api/growing/get_list2",
						GrowingDataBean.class) : null;
			}
		});
	}
}

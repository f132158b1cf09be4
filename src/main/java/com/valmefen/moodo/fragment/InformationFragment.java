/*
 * Shows a paged list of information items that loads on creation, refreshes on pull-down, appends
 * on pull-up and opens a detail screen when an item is tapped. init builds the adapter over
 * arrayList and fetches page 1. The refresh listener and getInformationList share the page field
 * and that list. Each request runs through RequestExecutor, and onSuccess or onFail updates the
 * list and ends the refresh animation.
 */
package com.valmefen.moodo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.activity.InformationDetailActivity;
import com.valmefen.moodo.adapter.InformationAdapter;
import com.valmefen.moodo.bean.InformationBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.InformationBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;
import com.valmefen.moodo.widget.pullview.PullToRefreshBase;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;

import java.util.ArrayList;

public class InformationFragment extends BaseFragment {

	private TitleView viewTitle;
	private PullToRefreshListView lvInformation;
	private ArrayList<InformationBean> arrayList;
	private InformationAdapter<InformationBean> adapter;
	/**
	 * Highest page loaded so far; pull-up raises it before fetching, and a failed pull-up lowers
	 * it again.
	 */
	private int page = 1;

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(),
				R.layout.fragment_information, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) view_Parent.findViewById(R.id.view_title);
		lvInformation = (PullToRefreshListView) view_Parent
				.findViewById(R.id.list_information);
	}

	@Override
	protected void widgetListener() {
		lvInformation.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						// The tapped row's position indexes arrayList directly, so the adapter
						// must show the list in the same order.
						bundle.putSerializable(
								getActivity()
										.getString(R.string.intent_key_serializable),
								arrayList.get(position));
						IntentUtil.gotoActivity(getActivity(),
								InformationDetailActivity.class, bundle);
					}
				});

		lvInformation
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onPullToDownRefresh() {
						// Reloads everything loaded so far in one request: with page at 3 this
						// asks for page 1 with size "30", and onSuccess clears the list first
						// because the page is 1.
						String size = String.valueOf(page * 10);
						getInformationList(false, 1,size);
					}

					@Override
					public void onPullToUpRefresh() {
						++page;
						getInformationList(true, page, "10");
					}
				});
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.fragment_information_title));
		arrayList = new ArrayList<InformationBean>();
		adapter = new InformationAdapter<InformationBean>(getActivity(),
				arrayList);
		lvInformation.getRefreshableView().setAdapter(adapter);
		getInformationList(false, page, "10");
	}

	@Override
	public void initGetData() {

	}

	/**
	 * The page parameter shadows the field, so page here is the requested page, not the counter;
	 * isUpOrDown true marks a pull-up, whose results are appended after removing duplicates.
	 */
	private void getInformationList(final boolean isUpOrDown, final int page,
			final String pageSize) {
		RequestExecutor.addTask(new BaseTask() {
			@Override
			public ResponseBean sendRequest() {
				return new InformationBiz().getInformationList(null,
						String.valueOf(page),
						pageSize, null);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				// Ends the pull animation on every success, before the list changes.
				lvInformation.onRefreshComplete();
				if (page == 1) {
					arrayList.clear();
				}
				ArrayList<InformationBean> temp = (ArrayList<InformationBean>) result
						.getObject();
				if (isUpOrDown) {
					// Drops each incoming item whose non-empty id matches one already in the list,
					// so overlapping pages don't show the same entry twice; items with empty ids
					// are always kept.
					if (arrayList != null && arrayList.size() > 0
							&& temp != null && temp.size() > 0) {
						for (int i = 0; i < arrayList.size(); i++) {
							for (int j = 0; j < temp.size(); j++) {
								if (!TextUtils.isEmpty(temp.get(j).getId())
										&& !TextUtils.isEmpty(arrayList.get(i)
												.getId())) {
									if (temp.get(j).getId()
											.equals(arrayList.get(i).getId())) {
										temp.remove(j);
									}
								}
							}
						}
					}
					arrayList.addAll(temp);
				} else {
					// The initial load and pull-down append to a list that the page-1 check above
					// has already emptied.
					arrayList.addAll(temp);
				}
				adapter.notifyDataSetChanged(arrayList);
			}

			@Override
			public void onFail(ResponseBean result) {
				lvInformation.onRefreshComplete();
				// A failed pull-up takes its page back, so the next pull-up asks for it again.
				if (isUpOrDown)
					InformationFragment.this.page--;
				ToastUtil.showToast(getActivity(), result.getInfo());
			}
		});
	}
}

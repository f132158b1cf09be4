/*
 * Shows paged milk powder search results for the keyword from the intent in a pull-to-refresh
 * list. The first load fetches page 1 with 10 items. Pulling up fetches the next page and drops
 * items that match one already shown; pulling down reloads everything loaded so far as one larger
 * page. All requests run as RequestExecutor tasks, whose callbacks update arrayList, the list
 * behind the adapter. Tapping a row fetches its details, broadcasts them, sets RESULT_OK and
 * finishes.
 */
package com.valmefen.moodo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.MilkDataAdapter;
import com.valmefen.moodo.bean.MilkDataBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;
import com.valmefen.moodo.widget.pullview.PullToRefreshBase;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 搜索奶粉结果页
 */
public class SearchMilkResultActivity extends BaseActivity {

	private TitleView viewTitle;
	/**搜索结果*/
	private PullToRefreshListView lvResultMilk;
	private MilkDataAdapter<MilkDataBean> adapter;
	/**搜索内容*/
	private String content;
	/**搜索页数*/
	private int pageNum=1;
	/**
	 * Backs the adapter; click positions index into it.
	 */
	private ArrayList<MilkDataBean> arrayList;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_search_milk_result;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		lvResultMilk = (PullToRefreshListView) findViewById(R.id.list_result_milk);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_search_result_title));
		arrayList=new ArrayList<MilkDataBean>();
		adapter=new MilkDataAdapter<MilkDataBean>(this, arrayList);
		lvResultMilk.getRefreshableView().setAdapter(adapter);
		// Page 1 makes onSuccess clear the list before adding the results.
		searchMilkData(false,content,pageNum,"10");
	}

	@Override
	protected void initGetData() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			content=bundle.getString(getString(R.string.intent_key_content));
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		
		/**搜索结果*/
		lvResultMilk.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/**获取奶粉详情*/
				getMilkData(arrayList.get(position).getSku());
			}
		});
		lvResultMilk.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullToDownRefresh() {
				// Example: with pageNum 3, one request asks for page 1 with size "30", which
				// reloads all three pages at once; pageNum stays at 3, so the next pull-up asks
				// for page 4.
				String pageSize=pageNum*10+"";
				searchMilkData(false,content,1,pageSize);	
			}
			@Override
			public void onPullToUpRefresh() {
				// pageNum is raised before the request, and onFail lowers it again.
				pageNum++;
				searchMilkData(true,content,pageNum,"10");	
			}
		});
	}
	
	/**搜索奶粉
	 * @param isUpOrDown*/
	private void searchMilkData(final boolean isUpOrDown,final String content,final int page,final String pageSize){
		RequestExecutor.addTask(new BaseTask() {
			
			@Override
			public ResponseBean sendRequest() {
				return new MineBiz().searchMilkData(content, page+"", pageSize);
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean result) {
				lvResultMilk.onRefreshComplete();
				// Only page 1 replaces the list; any later page is added to it.
				if(page==1){
					arrayList.clear();
				}
				ArrayList<MilkDataBean> temp=(ArrayList<MilkDataBean>) result.getObject();
				// On a pull-up, a new item is dropped when its name, series and segments are all
				// non-empty and equal to those of an item already shown. An item with any of these
				// empty is never treated as a duplicate.
				if(isUpOrDown){
					if(arrayList!=null && arrayList.size()>0){
						if(temp!=null && temp.size()>0){
							for(int x=0;x<arrayList.size();x++){
								for(int i=0;i<temp.size();i++){
									if( !TextUtils.isEmpty(temp.get(i).getName()) && 
											!TextUtils.isEmpty(arrayList.get(x).getName()) &&
											temp.get(i).getName().equals(arrayList.get(x).getName()) &&
											!TextUtils.isEmpty(temp.get(i).getSeries()) &&
											!TextUtils.isEmpty(arrayList.get(x).getSeries()) &&
											temp.get(i).getSeries().equals(arrayList.get(x).getSeries()) &&
											!TextUtils.isEmpty(temp.get(i).getSegments()) &&
											!TextUtils.isEmpty(arrayList.get(x).getSegments()) &&
											temp.get(i).getSegments().equals(arrayList.get(x).getSegments())
									){
										temp.remove(i);
										// The removal shifts later items one place left, so i is
										// stepped back to check the item that moved into slot i.
										i--;
									}
								}
							}
						}
					}
					arrayList.addAll(temp);
				}else{
					// The initial load and pull-down loads use page 1, so the list was just
					// cleared and nothing needs to be removed.
					arrayList.addAll(temp);
				}
				adapter.notifyDataSetChanged(arrayList);
			}
			
			@Override
			public void onFail(ResponseBean result) {
				// Stops the refresh indicator on failure as well as on success.
				lvResultMilk.onRefreshComplete();
				// A failed pull-up steps pageNum back, so the next pull-up asks for that page again.
				if(isUpOrDown){
					pageNum--;
				}
				ToastUtil.showToast(SearchMilkResultActivity.this, result.getInfo());
			}
		});
	}
	
	/**获取奶粉详情
	 * @param id*/
	private void getMilkData(final String id){
		// Unlike the search task, this one is built with the activity, the wait message and false.
		RequestExecutor.addTask(new BaseTask(SearchMilkResultActivity.this,getString(R.string.process_handle_wait),false) {
			
			@Override
			public ResponseBean sendRequest() {
				// An empty baby id is sent when TApplication.babyBean is null.
				return new MineBiz().getMilkData(id, TApplication.babyBean!=null ? TApplication.babyBean.getId() : "");
			}
			
			@Override
			public void onSuccess(ResponseBean result) {
				MilkDataBean bean=(MilkDataBean) result.getObject();
				
				// Hands the details to any receiver registered for this action, under the
				// serializable key.
				Intent intent=new Intent(BroadcastFilters.ACTION_SEARCH_RESULT_MILK_DATA);
				intent.putExtra(getString(R.string.intent_key_serializable), bean);
				sendBroadcast(intent);
				
				// RESULT_OK makes SearchMilkPowderActivity finish as well.
				setResult(RESULT_OK);
				IntentUtil.finish(SearchMilkResultActivity.this);
			}
			
			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(SearchMilkResultActivity.this, result.getInfo());
			}
		});
	}
}

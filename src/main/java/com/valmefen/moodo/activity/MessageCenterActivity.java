/*
 * Shows the user's messages in a pull-to-refresh list, reloaded each time the screen returns to
 * the foreground. A pull-down or resume reloads every row loaded so far in one request, while a
 * pull-up fetches the next ten and appends only those whose id is not already listed. Tapping a
 * message marks it read on the server, asks for the unread count to be refreshed and opens the
 * moment's detail for a result. The page field is shared by the refresh listener and the request
 * callbacks, which advance it and step it back.
 */
package com.valmefen.moodo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.adapter.MessageCenterAdapter;
import com.valmefen.moodo.bean.MessageCenterBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.MomentBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;
import com.valmefen.moodo.widget.pullview.PullToRefreshBase;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseActivity {
	private TitleView viewTitle;
	private PullToRefreshListView lvMessage;
	private ArrayList<MessageCenterBean> messageCenterBeans;
	private MessageCenterAdapter<MessageCenterBean> adapter;
	private LoadingDialogUtil dialog;
	/**
	 * Passed unchanged as the first argument of every list request.
	 */
	private String unRead = "0";
	/**
	 * Last page loaded. onPullToUpRefresh advances it before sending the request, and a failed
	 * request steps it back.
	 */
	private int page = 1;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_message_content;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		lvMessage = (PullToRefreshListView) findViewById(R.id.list_message);
	}

	@Override
	protected void initGetData() {
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_message_center_title));
		messageCenterBeans = new ArrayList<MessageCenterBean>();
		adapter = new MessageCenterAdapter<MessageCenterBean>(this, messageCenterBeans);
		lvMessage.getRefreshableView().setAdapter(adapter);
		dialog = new LoadingDialogUtil(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground and reloads everything shown so far with the
		// loading dialog, as the pull-down refresh does.
		getMessageList(false, 1, page * 10 + "");
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		lvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullToDownRefresh() {
				// Page 1 with a size of ten per loaded page: with page 3, a single request for 30
				// items replaces the whole list.
				String pageSize = (page * 10) + "";
				getMessageList(false, 1, pageSize);
			}

			@Override
			public void onPullToUpRefresh() {
				page++;
				getMessageList(true, page, "10");
			}
		});
		lvMessage.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The read-status request and the detail screen start together; the detail gets
				// the row position, the moment id and two flags, under request code 104.
				updateReadStatus(messageCenterBeans.get(position).getId());
				Bundle bundle = new Bundle();
				bundle.putInt(MessageCenterActivity.this.getString(R.string.intent_key_position), position);
				bundle.putString(MessageCenterActivity.this.getString(R.string.intent_key_id), messageCenterBeans.get(position).getMomentId());
				bundle.putBoolean(MessageCenterActivity.this.getString(R.string.intent_key_message), true);
				bundle.putBoolean(MessageCenterActivity.this.getString(R.string.intent_key_boolean), false);
				IntentUtil.gotoActivityForResult(MessageCenterActivity.this, MomentDetailActivity.class, bundle, 104);
			}
		});
	}

	private void updateReadStatus(final String messageId) {
		RequestExecutor.addTask(new BaseTask() {
			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().updateMessageStatus(messageId);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				// A successful mark-as-read broadcasts a request to recount unread messages.
				sendBroadcast(new Intent(BroadcastFilters.ACTION_GET_MESSAGE_COUNT));
				LogUtil.i(result.getInfo());
			}

			@Override
			public void onFail(ResponseBean result) {
				LogUtil.i(result.getInfo());
			}
		});
	}

	/**
	 * isUpOrDown is true for a pull-up page load, which appends, and false for a full reload,
	 * which shows the loading dialog. The page parameter hides the field of the same name.
	 */
	private void getMessageList(final boolean isUpOrDown, final int page, final String pageSize) {
		if (!isUpOrDown) {
			dialog.showDialog(getString(R.string.process_handle_wait), true);
		}
		RequestExecutor.addTask(new BaseTask() {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().getMessageList(unRead, page + "", pageSize);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				dialog.dismissDialog();
				lvMessage.onRefreshComplete();
				// A page-1 result replaces the list instead of adding to it.
				if (page == 1) {
					messageCenterBeans.clear();
				}
				ArrayList<MessageCenterBean> temp = (ArrayList<MessageCenterBean>) result.getObject();
				if (isUpOrDown) {
					// Before a page is appended, each listed message drops the first new item with
					// the same non-empty id: listed ids {a, b} and new {b, c} append only c.
					if (messageCenterBeans != null && messageCenterBeans.size() > 0 && temp != null && temp.size() > 0) {
						for (int i = 0; i < messageCenterBeans.size(); i++) {
							for (int j = 0; j < temp.size(); j++) {
								if (!TextUtils.isEmpty(messageCenterBeans.get(i).getId()) && !TextUtils.isEmpty(temp.get(j).getId()) && messageCenterBeans.get(i).getId().equals(temp.get(j).getId())) {
									temp.remove(j);
									break;
								}
							}
						}
					}
					messageCenterBeans.addAll(temp);
				} else {
					messageCenterBeans.addAll(temp);
				}
				adapter.notifyDataSetChanged(messageCenterBeans);
			}

			@Override
			public void onFail(ResponseBean result) {
				dialog.dismissDialog();
				lvMessage.onRefreshComplete();
				// A failed paging load steps the page back, so the next pull-up asks for it again.
				if (isUpOrDown) {
					MessageCenterActivity.this.page--;
				}
				ToastUtil.showToast(MessageCenterActivity.this, result.getInfo());
			}
		});
	}
}

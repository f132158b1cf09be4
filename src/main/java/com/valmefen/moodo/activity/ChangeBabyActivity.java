/*
 * Lets the user choose which baby is the current one. Each resume fetches the baby list in a
 * background task and splits it by permission into a "create" list and a "link" list, each shown
 * in its own list view. Tapping a row checks it, clears the checks in the other list, and enables
 * confirm only if its id differs from TApplication.babyBean. Confirm stores that baby in
 * TApplication and closes the screen. The add entry opens AddBabyActivity, and the connect entry
 * opens the scanner with request code 102, whose result is appended to the linked list.
 */
package com.valmefen.moodo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.ChangeBabyAdapter;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.AutoSizeListView;
import com.valmefen.moodo.widget.TitleView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * 功能：切换宝宝
 */
public class ChangeBabyActivity extends BaseActivity {

	private TitleView viewTitle;
	private View viewAdd, viewConnect;
	private View viewMyBaby, viewConnectedBaby;
	private ArrayList<BabyBean> myBabyBeans;
	private ArrayList<BabyBean> connectedBabyBeans;
	private AutoSizeListView lvMyBaby, lvConnectedBaby;
	private ChangeBabyAdapter<BabyBean> myBabyAdapter;
	private ChangeBabyAdapter<BabyBean> connectedBabyAdapter;
	/**
	 * Holds the last tapped row. Confirm starts disabled and only setDefaultBaby enables it, right
	 * after a tap assigns this field, so confirm never stores the empty initial bean.
	 */
	private BabyBean defaultBaby = new BabyBean();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_change_baby;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		viewAdd = findViewById(R.id.view_add_baby);
		viewConnect = findViewById(R.id.view_connect_baby);
		viewMyBaby = findViewById(R.id.view_my_baby);
		viewConnectedBaby = findViewById(R.id.view_connected_baby);
		lvMyBaby = (AutoSizeListView) findViewById(R.id.list_my_baby);
		lvConnectedBaby = (AutoSizeListView) findViewById(R.id.list_connected_baby);

		// Confirm starts greyed out and disabled until a different baby is tapped.
		viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727_50));
		viewTitle.setRightBtnEnable(false);
		// The add entry stays hidden until getBabyList finds no created babies.
		viewAdd.setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_change_baby_title));
		// Both lists are created once and then cleared and refilled in place; every refresh passes
		// them back through the adapter's notifyDataSetChanged.
		myBabyBeans = new ArrayList<BabyBean>();
		connectedBabyBeans = new ArrayList<BabyBean>();
		myBabyAdapter = new ChangeBabyAdapter<BabyBean>(this, myBabyBeans);
		lvMyBaby.setAdapter(myBabyAdapter);
		connectedBabyAdapter = new ChangeBabyAdapter<BabyBean>(this, connectedBabyBeans);
		lvConnectedBaby.setAdapter(connectedBabyAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up a baby just added in AddBabyActivity when the user
		// returns.
		getBabyList();
	}

	@Override
	protected void initGetData() {

	}

	@Override
	protected void widgetListener() {
		// 处理顶部点击
		viewTitle.setLeftBtnImg();
		viewTitle.setRightBtnTxt(getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 确定按钮操作
				TApplication.setBabyBean(defaultBaby);
				IntentUtil.finish(ChangeBabyActivity.this);
			}
		});
		// 切换宝宝操作
		lvMyBaby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, with created [A, B] and linked [C], tapping B checks B and unchecks
				// A and C.
				defaultBaby = myBabyBeans.get(position);
				setDefaultBaby(myBabyBeans, connectedBabyBeans, defaultBaby.getId());
				myBabyAdapter.notifyDataSetChanged(myBabyBeans);
				connectedBabyAdapter.notifyDataSetChanged(connectedBabyBeans);
			}
		});
		lvConnectedBaby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				defaultBaby = connectedBabyBeans.get(position);
				// The arguments are swapped here, so the linked list gets the check and the
				// created list is fully cleared.
				setDefaultBaby(connectedBabyBeans, myBabyBeans, defaultBaby.getId());
				myBabyAdapter.notifyDataSetChanged(myBabyBeans);
				connectedBabyAdapter.notifyDataSetChanged(connectedBabyBeans);
			}
		});
		// 添加宝宝
		viewAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentUtil.gotoActivity(ChangeBabyActivity.this, AddBabyActivity.class);
			}
		});
		// 连接宝宝
		viewConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// 102 is the request code matched in onActivityResult.
				bundle.putBoolean(getString(R.string.intent_key_scan_baby), true);
				IntentUtil.gotoActivityForResult(ChangeBabyActivity.this, CaptureActivity.class, bundle,
						102);
			}
		});
	}

	// 设置默认宝宝
	private void setDefaultBaby(ArrayList<BabyBean> defaultBabyList, ArrayList<BabyBean> babyList, String defaultId) {
		// Matches by calling equals on each bean's id, so every id in this list must be non-null.
		// Exactly the bean whose id equals defaultId ends up checked.
		for (BabyBean bean : defaultBabyList) {
			if (bean.getId().equals(defaultId)) {
				bean.setChecked(true);
			} else {
				bean.setChecked(false);
			}
		}
		for (BabyBean bean : babyList) {
			bean.setChecked(false);
		}
		// Tapping the baby that is already current disables confirm again, so confirm is only
		// active for a real change.
		if (defaultId.equals(TApplication.babyBean.getId())) {
			viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727_50));
			viewTitle.setRightBtnEnable(false);
		} else {
			viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727));
			viewTitle.setRightBtnEnable(true);
		}
	}

	// 获取宝宝列表
	private void getBabyList() {
		// The task runs BabyBiz.getBabyList and passes its ResponseBean to onSuccess or onFail.
		RequestExecutor.addTask(new BaseTask(ChangeBabyActivity.this, getString(R.string.process_loading_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return new BabyBiz().getBabyList();
			}

			@Override
			public void onSuccess(ResponseBean result) {
				// The lists are cleared before refilling so repeated resumes don't duplicate rows.
				if (myBabyBeans != null && myBabyBeans.size() > 0) {
					myBabyBeans.clear();
				}
				if (connectedBabyBeans != null && connectedBabyBeans.size() > 0) {
					connectedBabyBeans.clear();
				}
				@SuppressWarnings("unchecked")
				ArrayList<BabyBean> temp = (ArrayList<BabyBean>) result.getObject();
				if (temp != null && temp.size() > 0) {
					for (BabyBean babyBean : temp) {
						// The literal is on the left, so a null permission is safe. Any value
						// other than "create" or "link" is dropped from both lists.
						if ("create".equals(babyBean.getPermission())) {
							myBabyBeans.add(babyBean);
						} else if ("link".equals(babyBean.getPermission())) {
							connectedBabyBeans.add(babyBean);
						}
					}
				}
				// With no created babies, the add entry takes the place of the my-baby section. An
				// empty linked list hides its section completely.
				if (myBabyBeans != null && myBabyBeans.size() > 0) {
					viewMyBaby.setVisibility(View.VISIBLE);
					viewAdd.setVisibility(View.GONE);
				} else {
					viewAdd.setVisibility(View.VISIBLE);
					viewMyBaby.setVisibility(View.GONE);
				}
				if (connectedBabyBeans != null && connectedBabyBeans.size() > 0) {
					viewConnectedBaby.setVisibility(View.VISIBLE);
				} else {
					viewConnectedBaby.setVisibility(View.GONE);
				}
				myBabyAdapter.notifyDataSetChanged(myBabyBeans);
				connectedBabyAdapter.notifyDataSetChanged(connectedBabyBeans);
			}

			@Override
			public void onFail(ResponseBean result) {
				// On failure, the server's info text is shown and the lists keep their previous
				// contents.
				ToastUtil.showToast(ChangeBabyActivity.this, result.getInfo());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 102:
			if (resultCode == Activity.RESULT_OK && data != null) {
				BabyBean bean = (BabyBean) data.getSerializableExtra(getString(R.string.intent_key_serializable));
				// The scanned baby is added locally without a refetch. The next resume reloads
				// both lists from the server.
				connectedBabyBeans.add(bean);
				connectedBabyAdapter.notifyDataSetChanged(connectedBabyBeans);
				viewConnectedBaby.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

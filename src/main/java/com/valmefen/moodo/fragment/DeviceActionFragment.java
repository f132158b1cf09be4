/*
 * Device control screen: it shows the controlled device's name and online state, pages between a
 * milk fragment and a water fragment, and offers a settings popup for the child lock and an
 * instructions page. State comes from the application-wide controlDevice and babyBean, and init
 * links the baby to the device on the server when both ids are present. The popup exists only
 * after an ACTION_GET_DEVICE_DATA broadcast with error code 0, and each such broadcast rebuilds it
 * from the reported status. Two listeners keep the tab buttons and the pager pages in step, and
 * device data from the SDK is passed to the milk page.
 */
package com.valmefen.moodo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.WebViewActivity;
import com.valmefen.moodo.adapter.FragmentAdapter;
import com.valmefen.moodo.bean.DeviceDataBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备界面 管理界面
 * 
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class DeviceActionFragment extends BaseFragment {
	private TextView txtTitle;
	private HorizontalScrollView hvType;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	// Page order fixes the pager positions: index 0 is the milk page and index 1 is the water
	// page, matching the radio ids handled in widgetListener.
	private List<Fragment> fragmentlist = new ArrayList<Fragment>();
	private FragmentAdapter adapter;
	public ImageView imgOnline;
	private ImageView imgSetting;
	public RedMilkFragment fragmentRedMilk;// 牛奶
	private WaterFragment fragmentWater;// 水
	// Null until the first successful device-data broadcast; the settings button treats null as
	// the device being offline.
	CustomPopupWindow popupWindow;
	private LoadingDialogUtil dialog;

	@Override
	protected View getViews() {
		// Inflated without a parent; BaseFragment attaches it in onCreateView.
		view_Parent = View.inflate(getActivity(),
				R.layout.fragment_device_main, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		txtTitle = (TextView) view_Parent.findViewById(R.id.txt_title);
		imgOnline = (ImageView) view_Parent.findViewById(R.id.img_online);
		imgSetting = (ImageView) view_Parent.findViewById(R.id.img_right);
		hvType = (HorizontalScrollView) view_Parent.findViewById(R.id.hvType);
		radioGroup = (RadioGroup) view_Parent
				.findViewById(R.id.radiogroup_action);
		viewPager = (ViewPager) view_Parent.findViewById(R.id.view_pager);
	}

	@Override
	protected void widgetListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids map to pager positions 0 and 1. Setting the page triggers
				// onPageSelected, which checks the same button again, but a RadioGroup raises no
				// change event for a button that is already checked, so the two listeners do not
				// loop.
				switch (checkedId) {
				case R.id.radio_btn_milk:
					viewPager.setCurrentItem(0);
					break;

				case R.id.radio_btn_water:
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
				group.check(checkedId);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Uses the child index as the page position, so the radio buttons must be the
				// group's only children and must be in page order.
				RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
				switch (position) {
				case 0:
					radioGroup.check(R.id.radio_btn_milk);
					break;
				case 1:
					radioGroup.check(R.id.radio_btn_water);
					break;
				default:
					break;
				}
				int left = rb.getLeft();
				int width = rb.getMeasuredWidth();
				int screenWidth = ScreenUtil.getScreenWidthPx(getActivity());
				// Scrolls so the selected button sits at the centre of the screen: left 300 and
				// width 200 on a 1080 px screen give 300 + 100 - 540 = -140.
				int len = left + width / 2 - screenWidth / 2;
				hvType.smoothScrollTo(len, 0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		imgSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A popup that is already showing is closed and then shown again, anchored to the
				// title.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (popupWindow != null) {
					popupWindow.showPopupWindow(txtTitle);
				} else {
					ToastUtil.showToast(getActivity(), getActivity()
							.getString(R.string.error_device_offline));
				}
			}
		});
	}

	@Override
	protected void init() {
		// The title is the default name prefix plus the product name, or the unknown-device string
		// when the product name is empty or no device is selected.
		if(TApplication.controlDevice!=null){
			txtTitle.setText(getString(R.string.default_name)+ (TextUtils.isEmpty(TApplication.controlDevice
					.getProductName()) ? getResources().getString(
					R.string.unknown_device) : TApplication.controlDevice
					.getProductName()));
			if (TApplication.controlDevice.isOnline()) {
				imgOnline.setImageResource(R.mipmap.img_online);
			} else {
				imgOnline.setImageResource(R.mipmap.img_offline);
			}
		}else{
			txtTitle.setText(getString(R.string.default_name)+getResources().getString(R.string.unknown_device));
		}
		// Runs on every init, including when a language change rebuilds the view.
		initViewPager();
		// The bind request goes out only when both the baby id and the device id are non-empty,
		// and its outcome is only logged.
		if(TApplication.babyBean!=null&&!TextUtils.isEmpty(TApplication.babyBean.getId())
				&&TApplication.controlDevice!=null
				&&!TextUtils.isEmpty(TApplication.controlDevice.getDid())){
			babyBindDevice(TApplication.babyBean.getId(),TApplication.controlDevice.getDid());
		}
		// The child-lock action shows this dialog, and the device-data broadcast dismisses it in
		// onReceive.
		dialog = new LoadingDialogUtil(getActivity());
	}

	@Override
	public void initGetData() {

	}

	private void initViewPager() {
		fragmentRedMilk = new RedMilkFragment();
		fragmentWater = new WaterFragment();
		// Cleared first so a repeated init replaces the two pages instead of appending two more,
		// which would duplicate pages and shift pager positions.
		fragmentlist.clear();
		fragmentlist.add(fragmentRedMilk);
		fragmentlist.add(fragmentWater);
		adapter = new FragmentAdapter(getActivity().getSupportFragmentManager(),
				fragmentlist);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * 初始化右上角的标题按钮
	 * 
	 * @param status
	 */
	private void initPopupWindow(final int status) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_device_more, null);
		View actionView = view.findViewById(R.id.view_content);
		TextView txtChildLock = (TextView) view
				.findViewById(R.id.txt_child_lock);
		TextView txtActionDesc = (TextView) view
				.findViewById(R.id.txt_action_desc);
		// Status 0 shows the lock as closed with the unlock icon, and status 1 shows it as open
		// with the locked icon; any other value leaves the layout's default text.
		switch (status) {
		case 0:
			txtChildLock.setText(String.format(getActivity().getString(
					R.string.action_device_fragment_child_lock), getActivity()
					.getString(R.string.closed)));
			txtChildLock.setCompoundDrawablesWithIntrinsicBounds(getActivity()
					.getResources().getDrawable(R.mipmap.icon_unlock), null,
					null, null);
			break;
		case 1:
			txtChildLock.setText(String.format(getActivity().getString(
					R.string.action_device_fragment_child_lock), getActivity()
					.getString(R.string.open)));
			txtChildLock.setCompoundDrawablesWithIntrinsicBounds(getActivity()
					.getResources().getDrawable(R.mipmap.icon_locked), null,
					null, null);
			break;
		}
		// Each call replaces the previous popup, so the click listener below captures the status
		// from the latest device report.
		popupWindow = new CustomPopupWindow(getActivity(), view);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				switch (v.getId()) {
				case R.id.txt_child_lock:// 童锁
					// The waiting dialog stays up until the next ACTION_GET_DEVICE_DATA broadcast
					// dismisses it, and that broadcast also rebuilds this popup with the new
					// status.
					dialog.showDialog(getActivity().getString(R.string.process_handle_wait),true);
					// Status 0 sends value 3 on the "brewing_milk" data point and status 1 sends
					// 4; nothing is written unless the device is connected.
					switch (status) {
					case 0:///写入童锁打开指令
						if (TApplication.controlDevice != null
								&& TApplication.controlDevice.isConnected()) {
							TApplication.controlDevice.writeData("brewing_milk",
									3);
						} else {
							ToastUtil.showToast(getActivity(), getActivity()
									.getString(R.string.error_device_offline));
						}
						break;
					case 1:///写入童锁关闭指令
						if (TApplication.controlDevice != null
								&& TApplication.controlDevice.isConnected()) {
							TApplication.controlDevice.writeData("brewing_milk",
									4);
						} else {
							ToastUtil.showToast(getActivity(), getActivity()
									.getString(R.string.error_device_offline));
						}
						break;
					}

					break;
				case R.id.txt_action_desc:
					// Opens the instructions page in the web view, passing a title and a URL that
					// ends in the system language code.
					Bundle bundle = new Bundle();
					bundle.putString(
							getString(R.string.intent_key_title),
							getString(R.string.action_device_fragment_action_desc));
					bundle.putString(
							getString(R.string.intent_key_url),
							"http://203.0.113.10:805/common/show_page/instructions-"
									+ SystemUtil.getSystemLanguage());
					IntentUtil.gotoActivity(getActivity(),
							WebViewActivity.class, bundle);
					break;
				}
			}
		};
		// The content area, the lock item and the description item share one listener; a tap on
		// the content area only closes the popup, because its id matches neither case.
		actionView.setOnClickListener(listener);
		txtChildLock.setOnClickListener(listener);
		txtActionDesc.setOnClickListener(listener);

	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		// The base handling runs first, so a language change rebuilds the view before this check.
		super.onReceive(context, intent);
		if (BroadcastFilters.ACTION_GET_DEVICE_DATA.equals(intent.getAction())) {
			dialog.dismissDialog();
			if(intent!=null){
				DeviceDataBean bean = (DeviceDataBean) intent
						.getSerializableExtra(getActivity().getString(
								R.string.intent_key_data));
				// Only an error code of 0 rebuilds the popup; any other code keeps the previous
				// popup, or none if there was none.
				if (bean.getErrCode() == 0) {
					initPopupWindow(bean.getStatus());
				}
			}
			// The online icon is refreshed on every device-data broadcast, whatever its error
			// code.
			if (TApplication.controlDevice != null && TApplication.controlDevice.isOnline()) {
				imgOnline.setImageResource(R.mipmap.img_online);
			} else {
				imgOnline.setImageResource(R.mipmap.img_offline);
			}
		}
	}

	private void babyBindDevice(final String babyId,final String did) {

		// Queues the request on RequestExecutor, and sendRequest creates a new BabyBiz for the
		// call.
		RequestExecutor.addTask(new BaseTask() {

			@Override
			public ResponseBean sendRequest() {
				return new BabyBiz().babyBindDevice(babyId, did);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				LogUtil.i(result.getInfo());
			}
			@Override
			public void onFail(ResponseBean result) {
				LogUtil.i(result.getInfo());
			}
		});
	}

	/**
	 * 设备返回数据
	 * @param dataPoint
	 * @param result
	 */
	@Override
	public void didReceiveData(String dataPoint, int result) {
		// With the two pages built in initViewPager, this check passes on either page, and the
		// data always goes to the milk fragment.
		if (fragmentlist.get(viewPager.getCurrentItem()).equals(fragmentRedMilk)
				|| fragmentlist.get(viewPager.getCurrentItem()).equals(
						fragmentWater)) {
			fragmentRedMilk.didReceiveData(dataPoint, result);
		}
	}

}

/*
 * Controls a brewing device: the user picks a brewing temperature on a wheel or starts a brew, and
 * the fragment sends the command through the shared TApplication.controlDevice. Commands go out
 * only when isSendCmd finds the device connected; otherwise a login is attempted and an offline
 * toast is shown. A loading dialog opens for each command and closes on the next
 * ACTION_GET_DEVICE_DATA broadcast. That broadcast also updates the shown temperature, the milk
 * and water warnings and the bottle image. cmdStatus links the two paths: starting a brew sets it
 * to 1, and a later idle status report turns that into a success popup.
 */
package com.valmefen.moodo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.BabyGrowingDataActivity;
import com.valmefen.moodo.bean.DeviceDataBean;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.QuantityEditText;
import com.valmefen.moodo.widget.wheel.horizontal.AbstractWheel;
import com.valmefen.moodo.widget.wheel.horizontal.OnWheelChangedListener;
import com.valmefen.moodo.widget.wheel.horizontal.WheelHorizontalView;
import com.valmefen.moodo.widget.wheel.horizontal.adapter.NumericWheelAdapter;

public class WaterFragment extends BaseFragment {
	// 显示温度、冲泡量
	private QuantityEditText etTemp, etWater;
	// 温度界面
	private View viewTemp;
	// 开始冲泡
	private View viewStart;
	// 冲泡记录
	private TextView txtHistory;
	// 告警信息
	private View viewWarning;
	// 缺奶
	private TextView txtMilkTip;
	// 缺水
	private TextView txtWaterTip;
	private ImageView imgWaterBottle;

	// dialog
	private CustomPopupWindow tempPopupWindow;

	private CustomPopupWindow successPopupWindow;
	/**
	 * Temperature chosen in the wheel popup, kept as text; it starts from the current field value
	 * and is written back to the field only when OK is tapped.
	 */
	private String value;
	private LoadingDialogUtil dialogUtil;
	// 当前操作
	private int cmdStatus = -1;

	@Override
	protected View getViews() {
		view_Parent = View.inflate(getActivity(),
				R.layout.fragment_warm_water, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		etTemp = (QuantityEditText) view_Parent.findViewById(R.id.et_temp);
		viewTemp = view_Parent.findViewById(R.id.view_temp);
		etWater = (QuantityEditText) view_Parent.findViewById(R.id.et_water);
		txtHistory = (TextView) view_Parent.findViewById(R.id.txt_history);
		viewWarning = view_Parent.findViewById(R.id.view_warring);
		txtMilkTip = (TextView) view_Parent
				.findViewById(R.id.txt_warring_milk_tip);
		txtWaterTip = (TextView) view_Parent
				.findViewById(R.id.txt_warring_water_tip);
		viewStart = view_Parent.findViewById(R.id.view_start);
		imgWaterBottle = (ImageView) view_Parent
				.findViewById(R.id.img_water_bottle);
		etTemp.isClick(true);
	}

	@Override
	protected void widgetListener() {
		viewTemp.setOnClickListener(listener);
		viewStart.setOnClickListener(listener);
		txtHistory.setOnClickListener(listener);
		etTemp.setItemClick(new QuantityEditText.QuantityOnClick() {
			@Override
			public void onClick(ImageView imgReduce, String number) {
				if (tempPopupWindow != null && tempPopupWindow.isShowing()) {
					tempPopupWindow.dismiss();
				}
				initTempPopupWindow();
			}
		});
	}

	@Override
	protected void init() {
		// The 35–60 bounds must match the temperature wheel range and its offset of 35 in
		// initTempPopupWindow.
		etTemp.setMinNumber(35);
		etTemp.setMaxNumber(60);
		etWater.setMinNumber(120);
		// Equal minimum and maximum fix the brewing amount at 120.
		etWater.setMaxNumber(120);

		dialogUtil = new LoadingDialogUtil(getActivity());
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_temp:
				if (tempPopupWindow != null && tempPopupWindow.isShowing()) {
					tempPopupWindow.dismiss();
				}
				initTempPopupWindow();
				break;
			case R.id.view_start:
				if (isSendCmd()) {
					dialogUtil.showDialog(getActivity().getString(
							R.string.process_handle_wait), true);
					// Set before writing, so the status report that answers this command can be
					// matched to it.
					cmdStatus = 1;
					TApplication.controlDevice.writeData("brewing_milk",
							5);
				} else {
					ToastUtil.showToast(getActivity(), getActivity()
							.getString(R.string.error_device_offline));
				}
				break;
			case R.id.txt_history:
				Bundle bundle = new Bundle();
				bundle.putInt(getString(R.string.intent_key_position), 1);
				IntentUtil.gotoActivity(getActivity(),
						BabyGrowingDataActivity.class, bundle);
				break;
			}
		}
	};

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (BroadcastFilters.ACTION_GET_DEVICE_DATA.equals(intent.getAction())) {
			// Any device-data report closes the loading dialog, whether or not it answers a
			// command sent here.
			if (dialogUtil != null) {
				dialogUtil.dismissDialog();
			}
			if (intent != null) {
				DeviceDataBean deviceDataBean = (DeviceDataBean) intent
						.getSerializableExtra(getActivity().getString(R.string.intent_key_data));
				// A report with a non-zero error code changes nothing on screen beyond closing the
				// dialog.
				if(deviceDataBean.getErrCode()==0){
					etTemp.setText(deviceDataBean.getBrewingTemperature());
					// 告警信息
					if("true".equals(deviceDataBean.getMilkDet()) || "true".equals(deviceDataBean.getWaterDet())){
						viewWarning.setVisibility(View.VISIBLE);
						// 缺奶
						if("true".equals(deviceDataBean.getMilkDet())){
							txtMilkTip.setVisibility(View.VISIBLE);
						}else{
							txtMilkTip.setVisibility(View.GONE);
						}
						// 缺水
						if("true".equals(deviceDataBean.getWaterDet())){
							txtWaterTip.setVisibility(View.VISIBLE);
						}else{
							txtWaterTip.setVisibility(View.GONE);
						}
						// A milk or water shortage clears the pending brew, so no success popup
						// follows for it.
						cmdStatus = -1;
					}else{
						viewWarning.setVisibility(View.GONE);
					}
					switch (deviceDataBean.getStatus()) {
						case 0:
							// Status 0 after a brew command shows the success popup with the
							// brewed amount in ml and clears the pending flag, so later idle
							// reports do not repeat it.
							if (cmdStatus == 1) {
								successPopupWindow(deviceDataBean.getWaterML());
								cmdStatus = -1;
							}
							break;
						case 6:
							// Status 6 switches the bottle picture to the cups image; other
							// statuses leave it as it is.
							imgWaterBottle.setImageResource(R.mipmap.bg_cups);
							break;
					}
				}
			}
		}
	}
	
	/** 选择冲泡温度 */
	private void initTempPopupWindow() {
		View viewTemp = View.inflate(getActivity(), R.layout.view_select_temp,
				null);
		final WheelHorizontalView wheelTemp = (WheelHorizontalView) viewTemp
				.findViewById(R.id.wheel_temp);
		TextView txtOk = (TextView) viewTemp.findViewById(R.id.txt_ok);
		// A new popup and wheel are built on each opening; callers dismiss any popup already
		// showing first.
		tempPopupWindow = new CustomPopupWindow(getActivity(), viewTemp);
		tempPopupWindow.showPopupWindow(viewTemp);
		final NumericWheelAdapter adapter = new NumericWheelAdapter(
				getActivity(), 35, 60);
		adapter.setItemResource(R.layout.view_wheel_temp);
		adapter.setItemTextResource(R.id.text);
		wheelTemp.setViewAdapter(adapter);
		value = etTemp.getText();
		// Wheel items run from 35 to 60, so the index is the temperature minus 35: a field showing
		// "40" selects index 5, and moving to index 12 sets value to "47".
		wheelTemp.setCurrentItem(Integer.parseInt(value) - 35);
		wheelTemp.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				value = String.valueOf(newValue + 35);
			}
		});
		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempPopupWindow.dismiss();
				// The field takes the new value before the connection check, so it changes even
				// when the command is not sent.
				etTemp.setText(value);
				if (isSendCmd()) {
					dialogUtil.showDialog(getActivity().getString(
							R.string.process_handle_wait), true);
					TApplication.controlDevice.writeData(
							"brewing_temperature", etTemp.getText());
				} else {
					ToastUtil.showToast(getActivity(), getActivity()
							.getString(R.string.error_device_offline));
				}
			}
		});
	}
	
	/** 操作成功的提示框 */
	private void successPopupWindow(String number) {
		View viewSucc = View.inflate(getActivity(),
				R.layout.view_action_success, null);
		TextView txtContent = (TextView) viewSucc
				.findViewById(R.id.txt_content);
		TextView txtKnow = (TextView) viewSucc.findViewById(R.id.txt_know);
		// Fills the message template with the brewed amount from the device report.
		String content = String.format(getActivity().getString(
				R.string.dialog_warm_water_content_success), number);
		txtContent.setText(content);
		successPopupWindow = new CustomPopupWindow(getActivity(), viewSucc);
		successPopupWindow.showPopupWindow(viewSucc);
		txtKnow.setOnClickListener(successListener);
		// Tapping anywhere on the popup content, not just the acknowledge button, closes it.
		viewSucc.setOnClickListener(successListener);
	}

	View.OnClickListener successListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (successPopupWindow != null && successPopupWindow.isShowing()) {
				successPopupWindow.dismiss();
			}
		}
	};
	
	/** 发送数据是否可用 */
	private boolean isSendCmd() {
		boolean result = false;
		// Returns true only for a connected device; a disconnected one gets a login attempt and
		// false, so the caller still shows the offline toast and the user must send the command
		// again.
		if (TApplication.controlDevice != null
				&& TApplication.controlDevice.isConnected()) {
			result = true;
		} else if (TApplication.controlDevice != null) {
			TApplication.controlDevice.login();
		}
		return result;
	}

	@Override
	public void initGetData() {
	}
}

/*
 * Drives a milk-brewing device from one screen, where the user picks temperature, water volume,
 * powder amount and powder brand. Each change is written at once to the shared device held in
 * TApplication.controlDevice, but only while it is connected. Device callbacks arrive through
 * didReceiveData and are passed to the handler as messages. The handler refreshes the fields,
 * shows shortage warnings and opens the success popup when a brew started here ends. getViews must
 * run before findViews, and init must run before any click, because the click code uses the views
 * and the loading dialog they set up.
 */
package com.valmefen.moodo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.BabyGrowingDataActivity;
import com.valmefen.moodo.activity.MilkDataFeedbackActivity;
import com.valmefen.moodo.activity.SearchMilkPowderActivity;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.DeviceDataBean;
import com.valmefen.moodo.bean.MilkDataBean;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.QuantityEditText;
import com.valmefen.moodo.widget.QuantityEditText.QuantityOnClick;
import com.valmefen.moodo.widget.wheel.horizontal.AbstractWheel;
import com.valmefen.moodo.widget.wheel.horizontal.OnWheelChangedListener;
import com.valmefen.moodo.widget.wheel.horizontal.WheelHorizontalView;
import com.valmefen.moodo.widget.wheel.horizontal.adapter.ArrayWheelAdapter;
import com.valmefen.moodo.widget.wheel.horizontal.adapter.NumericWheelAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class RedMilkFragment extends BaseFragment {
	// initValue bounds these steppers: temperature 35–60, milk 30–240 ml, powder 12–22.
	private QuantityEditText etTemp, etMilk, etMilkPowder;
	private TextView txtFeedback, txtHistory, txtMilkPowderName,
			txtMilkTip, txtWaterTip, txtTotalMilk;
	private ImageView imgMilkBottle;
	private View viewMilk, viewTemp, viewSelectMilkPowder, viewStart, viewWarning;
	// Each popup is built again every time it opens, so these fields only hold the newest one,
	// which lets it be dismissed later.
	private CustomPopupWindow milkPopupWindow, tempPopupWindow, successPopupWindow;
	private ArrayList<String> temp;
	private String[] totalML;
	// Holds the pending selection of whichever wheel popup is open. The milk popup briefly stores
	// a wheel index in it instead of millilitres.
	private String value;
	// Set to 1 only when Start is pressed. A status-0 report resets it to -1, and so does a
	// shortage report. The success popup appears only while it is 1.
	private int cmdStatus = -1;// 命令类型，热牛奶为1
	private LoadingDialogUtil dialogUtil;
	// initValue restores it from per-device preferences, onReceive replaces it, and the feedback
	// screen gets it as a Serializable.
	private MilkDataBean milkDataBean;// 奶粉及热牛奶的数据
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_select_milk_powder:// 选择奶粉
				// Started for a result with request code 101 on the activity, not on this
				// fragment.
				IntentUtil.gotoActivityForResult(getActivity(),
						SearchMilkPowderActivity.class, 101);
				break;
			case R.id.view_milk_ml:// 牛奶的量（毫升）
				// initPopupWindow overwrites milkPopupWindow, so a popup still showing is
				// dismissed first, before its reference is lost.
				if (milkPopupWindow != null && milkPopupWindow.isShowing()) {
					milkPopupWindow.dismiss();
				}
				initPopupWindow();
				break;
			case R.id.view_temp:// 温度的设置
				if (tempPopupWindow != null && tempPopupWindow.isShowing()) {
					tempPopupWindow.dismiss();
				}
				initTempPopupWindow();
				break;
			case R.id.view_start:// 开始制作热牛奶

				// When not connected, isSendCmd also starts a login, so a later tap can succeed.
				if (isSendCmd()) {
					dialogUtil.showDialog(
							getActivity()
									.getString(R.string.process_handle_wait),
							true);
					// Set before the write, so that the status-0 report that follows is recognised
					// as the end of this brew.
					cmdStatus = 1;
					TApplication.controlDevice.writeData("brewing_milk", 1);
				} else {
					ToastUtil.showToast(
							getActivity(),
							getActivity().getString(
									R.string.error_device_offline));
				}
				break;
			case R.id.txt_feedback:// 意见反馈
				Bundle bundle = new Bundle();
				// Passes the current bean, whose name, series and segments are empty strings if no
				// powder was ever chosen for this device.
				bundle.putSerializable(getString(R.string.intent_key_serializable), milkDataBean);
				IntentUtil.gotoActivity(getActivity(),
						MilkDataFeedbackActivity.class, bundle);
				break;
			case R.id.txt_history:// 历史数据
				bundle = new Bundle();
				bundle.putInt(getString(R.string.intent_key_position), 0);
				IntentUtil.gotoActivity(getActivity(),
						BabyGrowingDataActivity.class, bundle);
				break;

			default:
				break;
			}
		}
	};
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every message first dismisses the loading dialog and cancels the pending timeout.
			// Message 1, sent after a failed receive, does nothing else.
			if (dialogUtil != null) {
				dialogUtil.dismissDialog();
			}
			handler.removeCallbacks(timeoutRunnable);
			switch (msg.what) {
			case 0:	// 获取到热牛奶的数据
				JSONObject json;
				DeviceDataBean bean = null;

				try {
					// The payload is a JSON object whose "entity0" field holds the device data. A
					// parse failure leaves bean null, and the message is then ignored.
					json = new JSONObject((String) msg.obj);
					bean = (DeviceDataBean) BaseBean.newInstance(DeviceDataBean.class,
							json.optString("entity0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 接收数据回来
				if (bean != null) {
					// The broadcast goes out before the error-code check, so listeners get every
					// parsed report, including those with a non-zero error code.
					Intent intent = new Intent(
							BroadcastFilters.ACTION_GET_DEVICE_DATA);
					intent.putExtra(
							getActivity().getString(R.string.intent_key_data),
							bean);
					getActivity().sendBroadcast(intent);

					if (bean.getErrCode() == 0) {
						etTemp.setText(bean.getBrewingTemperature());
						etMilk.setText(bean.getWaterML());
						etMilkPowder.setText(bean.getWaterMilk());
						// Treats the powder value as an amount per 100 ml: powder 12 with 120 ml
						// gives 12 × 120 / 100 = 14.4. Text that is not numeric makes parseDouble
						// throw.
						double totalMilkPowder = Double
								.parseDouble(bean.getWaterMilk())
								* Double.parseDouble(bean.getWaterML()) / 100;
						txtTotalMilk.setText(String.format(
								getActivity().getString(R.string.red_milk_tip1),totalMilkPowder));
						// 检测到缺水或者缺奶粉
						if ("true".equals(bean.getMilkDet())||"true".equals(bean.getWaterDet())) {
							imgMilkBottle.setImageDrawable(getResources().getDrawable(R.anim.device_action_fail));
							((AnimationDrawable) imgMilkBottle.getDrawable()).start();
							
							viewWarning.setVisibility(View.VISIBLE);
						
							if("true".equals(bean.getMilkDet())){
								txtMilkTip.setVisibility(View.VISIBLE);
							}else{
								txtMilkTip.setVisibility(View.GONE);
							}
							
							if("true".equals(bean.getWaterDet())){
								txtWaterTip.setVisibility(View.VISIBLE);
							}else{
								txtWaterTip.setVisibility(View.GONE);
							}
							
							// Reset here so that a status-0 report carrying a shortage never shows
							// the success popup below.
							cmdStatus = -1;
						}else{
							imgMilkBottle.setImageResource(R.mipmap.img_device_check_default);
							viewWarning.setVisibility(View.GONE);
						}
						
						// Only statuses 0 and 5 are handled; any other status keeps the image set
						// above.
						switch (bean.getStatus()) {
						case 0:
							// Both flags must be exactly "false" to reset the image. Any other
							// value leaves what the shortage branch set.
							if("false".equals(bean.getMilkDet())&&"false".equals(bean.getWaterDet())){
								imgMilkBottle.setImageResource(R.mipmap.img_device_check_default);
							}
							if (cmdStatus == 1) {
								successPopupWindow(bean.getWaterML());
							}
							cmdStatus = -1;
							break;
						case 5:
							imgMilkBottle.setImageDrawable(getResources().getDrawable(R.anim.device_action_start));
							((AnimationDrawable) imgMilkBottle.getDrawable()).start();
							break;
						}
					}
				}

				break;
			// Sent by timeoutRunnable when no reply arrived within 15 seconds of the query made in
			// init.
			case 2:
				ToastUtil
						.showToast(
								getActivity(),
								getActivity().getString(
										R.string.error_device_query_timeout));
				break;
			default:
				break;
			}
		};
	};
	OnClickListener successListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (successPopupWindow != null && successPopupWindow.isShowing()) {
				successPopupWindow.dismiss();
			}
		}
	};
	// 获取数据超时任务
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// The handler shows the timeout toast; the removal here keeps a queued copy of this
			// task from firing again.
			handler.sendEmptyMessage(2);
			handler.removeCallbacks(timeoutRunnable);
		}
	};

	@Override
	protected View getViews() {
		// Also assigns view_Parent, which findViews reads, so this must run first.
		return view_Parent = View.inflate(getActivity(),
				R.layout.fragment_red_milk, null);
	}

	@Override
	protected void findViews() {

		etTemp = (QuantityEditText) view_Parent.findViewById(R.id.et_temp);
		viewMilk = view_Parent.findViewById(R.id.view_milk_ml);
		viewTemp = view_Parent.findViewById(R.id.view_temp);
		etMilk = (QuantityEditText) view_Parent.findViewById(R.id.et_milk);
		etMilkPowder = (QuantityEditText) view_Parent
				.findViewById(R.id.et_milk_powder);
		viewSelectMilkPowder = view_Parent
				.findViewById(R.id.view_select_milk_powder);
		txtMilkPowderName = (TextView) view_Parent
				.findViewById(R.id.txt_milk_powder_name);
		viewStart = view_Parent.findViewById(R.id.view_start);
		imgMilkBottle = (ImageView) view_Parent.findViewById(R.id.img_milk_bottle);
		txtFeedback = (TextView) view_Parent.findViewById(R.id.txt_feedback);
		txtHistory = (TextView) view_Parent.findViewById(R.id.txt_history);
		viewWarning = view_Parent.findViewById(R.id.view_warring);
		txtMilkTip = (TextView) view_Parent.findViewById(R.id.txt_warring_milk_tip);
		txtWaterTip = (TextView) view_Parent.findViewById(R.id.txt_warring_water_tip);
		txtTotalMilk = (TextView) view_Parent.findViewById(R.id.txt_total_milk);
		// Only milk and temperature get isClick(true). Their item clicks below open wheel popups,
		// while powder steps send their value directly.
		etMilk.isClick(true);
		etTemp.isClick(true);
	}

	// 设置监听
	@Override
	protected void widgetListener() {
		viewMilk.setOnClickListener(listener);
		viewSelectMilkPowder.setOnClickListener(listener);
		viewStart.setOnClickListener(listener);
		txtFeedback.setOnClickListener(listener);
		txtHistory.setOnClickListener(listener);
		viewTemp.setOnClickListener(listener);

		etMilkPowder.setItemClick(new QuantityOnClick() {

			@Override
			public void onClick(ImageView imgReduce,String number) {

				// At the lower bound of 12 the reduce icon becomes the disabled image; nothing
				// here changes it back.
				if (Integer.valueOf(number)== 12) {
					imgReduce.setImageResource(R.mipmap.img_reduce_unclick);
				}

				// Every step sends the new powder amount to the device at once, each with its own
				// loading dialog.
				if (isSendCmd()) {
					dialogUtil.showDialog(getActivity().getString(R.string.process_handle_wait), true);
					// 设置奶粉量
					TApplication.controlDevice.writeData("water_milk",
									number);
				} else {
					ToastUtil.showToast(getActivity(), getActivity().getString(R.string.error_device_offline));
				}
			}
		});

		etTemp.setItemClick(new QuantityOnClick() {

			@Override
			public void onClick(ImageView imgReduce,String number) {
				if (tempPopupWindow != null && tempPopupWindow.isShowing()) {
					tempPopupWindow.dismiss();
				}
				initTempPopupWindow();
			}
		});

		etMilk.setItemClick(new QuantityOnClick() {

			@Override
			public void onClick(ImageView imgReduce,String number) {
				if (milkPopupWindow != null && milkPopupWindow.isShowing()) {
					milkPopupWindow.dismiss();
				}
				initPopupWindow();
			}
		});
	}

	@Override
	protected void init() {
		initValue();
		// 查询设备状态
		if (TApplication.controlDevice != null) {

			// Makes this fragment the listener of the shared device, so the did* callbacks below
			// come here.
			TApplication.controlDevice.setDeviceListener(deviceListener);

			if (TApplication.controlDevice.isOnline()) {
				dialogUtil.showDialog(getActivity().getString(
						R.string.process_loading_wait), true);
				// A 15-second timeout follows. Whichever comes first, the reply (message 0 or 1)
				// or the timeout (message 2), cancels the other in the handler.
				TApplication.controlDevice.queryStatus();

				// 15秒后超时
				handler.postDelayed(timeoutRunnable, 15000);
			} else {
				ToastUtil.showToast(getActivity(),
						getActivity().getString(R.string.error_device_offline));
			}
		}
	}

	/**
	 * 初始化温度的范围
	 */
	private void initValue() {
		temp = new ArrayList<String>();

		// Builds 26 entries, "35" to "60".
		for (int i = 35; i <= 60; i++) {
			temp.add(i + "");
		}
		etTemp.setMinNumber(35);
		etTemp.setMaxNumber(60);
		etMilk.setMinNumber(30);
		etMilk.setMaxNumber(240);
		etMilkPowder.setMinNumber(12);
		etMilkPowder.setMaxNumber(22);
		milkDataBean = new MilkDataBean();
		// The chosen powder is stored per device id, so each device remembers its own powder; with
		// no device there is none to restore.
		if (TApplication.controlDevice != null) {
			// Keys combine the device id with mode 0; the default "" means nothing has been saved
			// yet.
			milkDataBean.setName(PreferencesUtil.getSPValue(TApplication.controlDevice.getDid(),0,
					getActivity().getString(R.string.spkey_value_milk_name),""));
			milkDataBean.setSeries(PreferencesUtil.getSPValue(TApplication.controlDevice.getDid(),0,
			getActivity().getString(R.string.spkey_value_milk_series),""));
			milkDataBean.setSegments(PreferencesUtil.getSPValue(TApplication.controlDevice.getDid(),0,
			getActivity().getString(R.string.spkey_value_milk_segments),""));
		}

		// The name is shown only if non-empty; otherwise the layout's default text stays.
		if(milkDataBean!=null && !TextUtils.isEmpty(milkDataBean.getName())){
			txtMilkPowderName.setText(milkDataBean.getName());
		}

		// Created here, so no click handler that shows the dialog can run before init.
		dialogUtil = new LoadingDialogUtil(getActivity());

		// Called only for its side effect: a login attempt when the device exists but is not
		// connected. The result is discarded.
		isSendCmd();
	}

	// 选择热牛奶温度
	private void initTempPopupWindow() {
		View view = View.inflate(getActivity(), R.layout.view_select_temp,
				null);
		WheelHorizontalView wheelTemp = (WheelHorizontalView) view
				.findViewById(R.id.wheel_temp);
		TextView txtOk = (TextView) view.findViewById(R.id.txt_ok);

		tempPopupWindow = new CustomPopupWindow(getActivity(), view);
		tempPopupWindow.showPopupWindow(view);

		// 温度选项适配器
		NumericWheelAdapter adapter = new NumericWheelAdapter(getActivity(),
				35, 60);
		adapter.setItemResource(R.layout.view_wheel_temp);
		adapter.setItemTextResource(R.id.text);
		wheelTemp.setViewAdapter(adapter);

		value = etTemp.getText();

		// A value of "45" selects item 10. Text that is not numeric makes parseInt throw.
		wheelTemp.setCurrentItem(Integer.parseInt(value) - 35);

		wheelTemp.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// The inverse of the mapping above: item 10 gives "45".
				value = String.valueOf(newValue + 35);
			}
		});

		txtOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tempPopupWindow.dismiss();
				// The field is written first, so the value sent is exactly what the field now
				// shows.
				etTemp.setText(value);
				if (isSendCmd()) {

					dialogUtil.showDialog(getActivity().getString(
							R.string.process_handle_wait), true);
					// 设置温度
					TApplication.controlDevice.writeData(
							"brewing_temperature", etTemp.getText());
				} else {
					ToastUtil.showToast(getActivity(),
							getActivity().getString(
									R.string.error_device_offline));
				}
			}
		});
	}

	// 弹窗选择奶量
	private void initPopupWindow() {
		View view = View
				.inflate(getActivity(), R.layout.view_select_milk_ml, null);
		WheelHorizontalView canvasView = (WheelHorizontalView) view
				.findViewById(R.id.view_canvas);
		final TextView txtValue = (TextView) view.findViewById(R.id.txt_value);
		TextView txtOk = (TextView) view.findViewById(R.id.txt_ok);

		milkPopupWindow = new CustomPopupWindow(getActivity(), view);
		milkPopupWindow.showPopupWindow(view);

		// There are 22 slots, one for each multiple of 10 from 30 to 240: (240 − 30) / 10 + 1.
		totalML = new String[22];
		value = etMilk.getText();
		txtValue.setText(value);
		int count = 0;
		for (int i = 30; i <= 240; i++) {
			// 步进值为10
			if (i % 10 == 0) {
				totalML[count] = String.valueOf(i);
				// Turns the current millilitres into a wheel index, so "120" becomes "9" (30 is
				// index 0, 40 is 1, and so on).
				if (value.equals(String.valueOf(i))) {
					value = String.valueOf(count);
				}
				count++;
			}
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				getActivity(), totalML);
		adapter.setItemResource(R.layout.view_wheel_temp);
		adapter.setItemTextResource(R.id.text);
		canvasView.setViewAdapter(adapter);
		// value now holds the index found above, not millilitres.
		canvasView.setCurrentItem(Integer.parseInt(value));

		canvasView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// Puts value back into millilitres. The OK button reads txtValue rather than
				// value.
				value = String.valueOf(totalML[newValue]);
				txtValue.setText(value);
			}
		});

		txtOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				milkPopupWindow.dismiss();
				// The field is written first, so the value sent is exactly what the field now
				// shows.
				etMilk.setText(txtValue.getText().toString());
				if (isSendCmd()) {
					dialogUtil.showDialog(getActivity().getString(
							R.string.process_handle_wait), true);
					// 设置奶量
					TApplication.controlDevice.writeData("water_ml",
							etMilk.getText());
				} else {
					ToastUtil.showToast(getActivity(),
							getActivity().getString(
									R.string.error_device_offline));
				}
			}
		});
	}

	// Formats the brewed water volume, as text, into the success message.
	private void successPopupWindow(String waterML) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_action_success, null);
		TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
		TextView txtKnow = (TextView) view.findViewById(R.id.txt_know);
		String content = String.format(
				getActivity().getString(
						R.string.dialog_red_milk_content_success), waterML);
		txtContent.setText(content);

		successPopupWindow = new CustomPopupWindow(getActivity(), view);
		successPopupWindow.showPopupWindow(view);

		txtKnow.setOnClickListener(successListener);
		// A tap on the button or anywhere in the popup view dismisses it.
		view.setOnClickListener(successListener);

	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				BroadcastFilters.ACTION_SEARCH_RESULT_MILK_DATA)) {
			if (intent != null) {
				milkDataBean = (MilkDataBean) intent
						.getSerializableExtra(getString(R.string.intent_key_serializable));
				txtMilkPowderName.setText(milkDataBean.getName());
				// Saved under the current device id, so initValue restores this powder for the
				// same device next time. This needs TApplication.controlDevice to be non-null.
				PreferencesUtil.putSPValue(
						TApplication.controlDevice.getDid(),
						0,
						getActivity().getString(R.string.spkey_value_milk_name),
						milkDataBean.getName());
				PreferencesUtil.putSPValue(
						TApplication.controlDevice.getDid(),
						0,
						getActivity().getString(R.string.spkey_value_milk_series),
						milkDataBean.getSeries());
				PreferencesUtil.putSPValue(
						TApplication.controlDevice.getDid(),
						0,
						getActivity().getString(
								R.string.spkey_value_milk_segments),
						milkDataBean.getSegments());

				// The defaults are the lower bound of each range.
				String temp = "35";// 温度
				String milk = "30";// 牛奶量
				String powder = "12";// 牛奶粉量

				// 获取一个合适的牛奶温度
				if (milkDataBean.getMinTemp() >= 35
						&& milkDataBean.getMinTemp() <= 60) {
					temp = milkDataBean.getMinTemp() + "";
				} else {
					if (milkDataBean.getMaxTemp() >= 35
							&& milkDataBean.getMaxTemp() <= 60) {
						temp = milkDataBean.getMaxTemp() + "";
					}

				}
				// 获取一个合适的牛奶量
				if (milkDataBean.getMinWater() >= 30
						&& milkDataBean.getMinWater() <= 240) {
					milk = milkDataBean.getMinWater() + "";
				} else {
					if (milkDataBean.getMaxWater() >= 30
							&& milkDataBean.getMaxWater() <= 240) {
						milk = milkDataBean.getMaxWater() + "";
					}
				}

				// The factor is 100 / milk, kept to 2 decimals with half-down rounding: milk "120"
				// gives 0.83.
				double decimal = new BigDecimal(100).divide(
						new BigDecimal(milk), 2, BigDecimal.ROUND_HALF_DOWN)
						.doubleValue();

				BigDecimal bigDecimal = new BigDecimal(decimal);
				// intValue truncates: with a factor of 0.83 and a minimum of 15, 12.45 becomes 12.
				int minPowder = bigDecimal
						.multiply(new BigDecimal(milkDataBean.getMinMilk()))
						.intValue();
				int maxPowder = bigDecimal
						.multiply(new BigDecimal(milkDataBean.getMaxMilk()))
						.intValue();

				// 获取一个合适的奶粉量
				if (minPowder >= 12 && minPowder <= 22) {
					powder = minPowder + "";
				} else {
					if (maxPowder >= 12 && maxPowder <= 22) {
						powder = maxPowder + "";
					}
				}
				etTemp.setText(temp);
				etMilk.setText(milk);
				etMilkPowder.setText(powder);
				double totalMilkPowder = Double
						.parseDouble(powder) * Double.parseDouble(milk) / 100;
				txtTotalMilk.setText(String.format(
						getActivity().getString(R.string.red_milk_tip1),totalMilkPowder));
				// The three writes go out back to back with no loading dialog, so the screen waits
				// for no reply.
				if (isSendCmd()) {
					// 设置温度
					TApplication.controlDevice.writeData(
							"brewing_temperature", temp);

					// 设置奶量
					TApplication.controlDevice.writeData("water_ml", milk);

					// 设置奶粉量
					TApplication.controlDevice.writeData("water_milk", powder);
				} else {
					ToastUtil.showToast(getActivity(),
							getActivity().getString(
									R.string.error_device_offline));
				}

			}
		}
	}

	// Returns true only when the shared device exists and is connected. If it exists but is not
	// connected, this starts a login and still returns false.
	private boolean isSendCmd() {
		boolean isSend = false;
		if (TApplication.controlDevice != null
				&& TApplication.controlDevice.isConnected()) {
			isSend = true;
		} else if (TApplication.controlDevice != null) {
			TApplication.controlDevice.login();
		}

		return isSend;
	}

	@Override
	public void didDiscovered(int status, List<JMGWifiDevice> devicesList) {
		// Passes the event to the list fragment found by id in the same activity; its presence is
		// assumed.
		DeviceListFragment listFragment = (DeviceListFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.fragment_list);
		listFragment.didDiscovered(status, devicesList);
	}

	@Override
	public void didLogin(JMGWifiDevice wifiDevice, int status) {
		// A login that succeeds here is this screen's own (isSendCmd): the device it controls is
		// connected again, and the list, which may hold no rows, has nothing to do.
		if (status == JMGWifiStatusCode.STATUS_SUCCESS) {
			return;
		}
		DeviceListFragment listFragment = (DeviceListFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.fragment_list);
		listFragment.didLogin(wifiDevice, status);
	}

	@Override
	public void didBindDevice(int status, String statusMessage) {
		// Passes the bind result on to the list fragment, as didDiscovered does.
		DeviceListFragment listFragment = (DeviceListFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.fragment_list);
		listFragment.didBindDevice(status, statusMessage);
	}

	@Override
	public void initGetData() {

	}

	@Override
	public void onDestroy() {
		// A query still unanswered must not time out on a fragment that has left its activity.
		handler.removeCallbacks(timeoutRunnable);
		super.onDestroy();
	}

	@Override
	public void didDeviceOnline(JMGWifiDevice device, boolean isOnline) {
		// Other screens learn the online flag through this broadcast.
		Intent intent = new Intent(BroadcastFilters.ACTION_GET_DEVICE_DATA);
		// Replaces the shared device with the one reported here, so every later command goes to
		// this instance.
		TApplication.controlDevice = device;
		intent.putExtra(getString(R.string.intent_key_boolean), isOnline);
		getActivity().sendBroadcast(intent);

		LogUtil.i("didDeviceOnline" + isOnline);
	}

	// 断开连接
	@Override
	public void didDisconnected(JMGWifiDevice device, int result) {
		TApplication.controlDevice = device;
		// A new login starts only when the disconnect reports success.
		if (result == JMGWifiStatusCode.STATUS_SUCCESS) {
			TApplication.controlDevice.login();
		}
		LogUtil.i("didDisconnected" + result);
	}

	@Override
	public void didReceiveData(String jsonString, int result) {

		// A failed result or an empty payload becomes message 1, which only closes the dialog and
		// cancels the timeout.
		if (result == JMGWifiStatusCode.STATUS_SUCCESS && !TextUtils.isEmpty(jsonString)) {

			// Passed to the handler so that all view updates run there, not in the SDK callback.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = jsonString;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
}

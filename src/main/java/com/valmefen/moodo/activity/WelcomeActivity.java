/*
 * Runs the startup screen and decides where the user goes next, then finishes itself on most
 * paths. init prepares files and, on first launch, the country area codes, then gotoActivity waits
 * one second and either shows the guide pages once or reads the saved login. With auto-login and a
 * token, login fetches the user profile in the background, saves it, and starts the Wi-Fi SDK user
 * login. The SDK callbacks didUserLogin, didDiscovered and didLogin continue the chain. They post
 * codes 100, 101, 103 and 104 to handler, which restores the saved device or opens MainActivity.
 * devices collects the discovered devices, and deviceInfoList holds the one device being logged
 * in, which handler reads back by currentPosition.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.LoginBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.CountryAreaCodeDBManager;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.FileUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.NetWorkUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**启动页面
 * 
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

	/**
	 * Token source for login, and reused in saveUserData to persist the same token.
	 */
	private LoginBean mLoginBean;
	private ArrayList<JMGWifiDevice> deviceInfoList = new ArrayList<JMGWifiDevice>();
	private int currentPosition;
	/**
	 * Appended on every successful discovery and never cleared here, so performAddDevice searches
	 * all devices found so far.
	 */
	private List<JMGWifiDevice> devices = new ArrayList<JMGWifiDevice>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void init() {
		FileUtil.createAllFile();
		// 第一次启动时把SQLite中的国家代码倒入
		if (TextUtils.isEmpty(loadAreaCodeImportedDate())) {
			// The imported date is saved right after, so this block runs only while the stored
			// date is still empty.
			CountryAreaCodeDBManager dbHelper = new CountryAreaCodeDBManager();
			dbHelper.openDatabase();
			dbHelper.closeDatabase();
			saveAreaCodeImportedDate();
		}
		gotoActivity();
	}

	/** 获取本地登陆信息决定跳转界面是否 */
	private void getLoginInfo() {
		mLoginBean = UserInfoUtil.getLoginBean();
		// Background login needs both the auto-login flag and a non-empty token; every other case
		// goes to LoginActivity.
		if (mLoginBean.isIsautologin()) {
			if (!TextUtils.isEmpty(mLoginBean.getUserToken())) {
				login(mLoginBean.getUserToken());
			} else {
				IntentUtil.gotoActivityAndFinish(this, LoginActivity.class);
			}
		} else {
			IntentUtil.gotoActivityAndFinish(this, LoginActivity.class);
		}
	}

	/**
	 * 保存数据库并背景登录
	 * 
	 * @param userToken
	 *            user_token
	 */
	protected void login(final String userToken) {
		RequestExecutor.addTask(new BaseTask() {
			@Override
			public ResponseBean sendRequest() {
				return new MineBiz().getUserInfo(userToken);

			}

			@Override
			public void onSuccess(ResponseBean result) {
				UserInfoBean userInfoBean = (UserInfoBean) result.getObject();
				TApplication.setUserInfoBean(userInfoBean);
				saveUserData();
				// An empty nickname means the profile is incomplete: UserInfoActivity opens with
				// the boolean flag set, and this activity is not finished.
				if (!TextUtils.isEmpty(userInfoBean.getNickname())) {
					if (new NetWorkUtil().isNetworkAvailable(WelcomeActivity.this)) {
						// Continues in didUserLogin when the SDK reports the result.
						JMGWifiSDK.getInstance().userLogin();
		
					} else {
						// Without a network a toast is shown and the main screen opens without the
						// device SDK, as when no bound device is found.
						ToastUtil.showToast(WelcomeActivity.this,
								getString(R.string.exception_internet), Gravity.CENTER, 0, 0, 0);
						IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, MainActivity.class);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean(getString(R.string.intent_key_boolean),true);
					IntentUtil.gotoActivity(WelcomeActivity.this, UserInfoActivity.class, bundle);
				}
			}

			@Override
			public void onFail(ResponseBean result) {
				LogUtil.i(result.getInfo());
				// Any failure of the profile request sends the user back to LoginActivity.
				IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, LoginActivity.class);
			}
		});
	}

	// 背景登录监听
	@Override
	public void didUserLogin(int errorCode, String message) {
		if(errorCode == JMGWifiStatusCode.STATUS_SUCCESS){
			// A device is restored only when a device id was saved and its use flag is true;
			// otherwise MainActivity opens directly.
			PreferencesUtil util = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_device), Context.MODE_PRIVATE);
			String did = util.getSPValue(getString(R.string.spkey_value_did), "");
			boolean use = util.getSPValue(getString(R.string.spkey_value_use), false);
			if(!TextUtils.isEmpty(did) && use){
				JMGWifiSDK.getInstance().getBoundDevices();
			}else{
				IntentUtil.gotoActivityAndFinish(this, MainActivity.class);
			}

		}else{
			// A failed SDK user login routes to device binding instead of the main screen.
			IntentUtil.gotoActivityAndFinish(this, DeviceBindActivity.class);

		}

	}

	/**
	 * 保存用户信息
	 */
	protected void saveUserData() {
		new DataBaseUtil().insertUserInfo(TApplication.getUserInfoBean());
		// Baby data is stored and made current only when the profile carries a baby with a
		// non-empty id.
		if (TApplication.userInfoBean.getBabyBean() != null && !TextUtils.isEmpty(TApplication.userInfoBean.getBabyBean().getId())) {
			new DataBaseUtil().insertBabyInfo(
					TApplication.userInfoBean.getBabyBean());
			TApplication.setBabyBean(TApplication.userInfoBean.getBabyBean());
		}
		PreferencesUtil spUtil = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_userinfo),
				MODE_PRIVATE);
		spUtil.putSPValue(getString(R.string.spkey_value_portrait),
				TApplication.userInfoBean.getAvatar());
		spUtil.putSPValue(getString(R.string.spkey_value_usertoken),
				mLoginBean.getUserToken());
		spUtil.putSPValue(getString(R.string.spkey_value_islogin), true);
		spUtil.putSPValue(getString(R.string.spkey_value_isautologin), true);
	}

	/**
	 * Created with the activity, so the SDK callbacks that post to it have their routing done on
	 * the thread that created it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:// 设备发现
				performAddDevice();
				break;
			// Has no break and falls through to 104, so "no bound device" and "device login
			// failed" both open MainActivity.
			case 101:// 未发现绑定设备

			case 104:// 未连接成功
				IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, MainActivity.class);
				break;
			case 103:// 登录成功
				// currentPosition was set in performAddDevice just before deviceLogin.login(), so
				// it points at the device that has just logged in.
				TApplication.controlDevice = deviceInfoList.get(currentPosition);
				PreferencesUtil util = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_device), Context.MODE_PRIVATE);
				util.putSPValue(getString(R.string.spkey_value_did), TApplication.controlDevice.getDid());
				// Saving the id with use=true lets the next startup find and log in to this device
				// again.
				util.putSPValue(getString(R.string.spkey_value_use), true);
				IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, MainActivity.class);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void initGetData() {

	}

	@Override
	protected void widgetListener() {

	}

	private String loadAreaCodeImportedDate() {
		// An empty default means "never imported", which is what init tests for.
		return getSharedPreferences("country_imported_date",
				Context.MODE_PRIVATE).getString("imported", "");
	}

	// 保存导入数据库的日期
	private void saveAreaCodeImportedDate() {
		SharedPreferences sp = getSharedPreferences("country_imported_date",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEd = sp.edit();
		spEd.putString("imported", DateUtil.getDate());
		// commit writes synchronously, so the date is stored before gotoActivity continues.
		spEd.commit();
	}

	/** 跳转界面 */
	private void gotoActivity() {
		// A Handler built without a looper uses the current thread's looper, so the one-second
		// delayed check runs on the thread that called init.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PreferencesUtil spUtil = PreferencesUtil.getSpUtil(
						getString(R.string.spkey_file_welcome),
						MODE_PRIVATE);
				// The guide flag defaults to false; it is set to true before opening the guide
				// pages, so they appear only on the first launch.
				if (!spUtil
						.getSPValue(
								getString(R.string.intent_key_boolean), false)) {
					spUtil.putSPValue(getString(R.string.intent_key_boolean), true);
					IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, GuidePagesActivity.class);
				} else {
					getLoginInfo();
				}
			}
		}, 1000);
	}

	// 设备发现监听
	@Override
	public void didDiscovered(int errorCode, List<JMGWifiDevice> devicesList) {
		// An empty list counts as a failure and is reported as 101.
		if (errorCode == JMGWifiStatusCode.STATUS_SUCCESS && devicesList.size() > 0) {
			for (JMGWifiDevice jmgWifiDevice : devicesList) {
				jmgWifiDevice.setDeviceListener(deviceListener);
			}
			devices.addAll(devicesList);
			handler.sendEmptyMessage(100);
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	// 认证回复
	@Override
	public void didLogin(JMGWifiDevice device, int errorCode) {
		if(errorCode == JMGWifiStatusCode.STATUS_SUCCESS){
			handler.sendEmptyMessage(103);
		}else{
			handler.sendEmptyMessage(104);
		}

	}

	private void performAddDevice() {
		// Removing the list from itself empties it, so after the single add below deviceInfoList
		// holds one device and currentPosition becomes 0.
		deviceInfoList.removeAll(deviceInfoList);
		PreferencesUtil util = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_device), Context.MODE_PRIVATE);
		String did = util.getSPValue(getString(R.string.spkey_value_did), "");
		boolean use = util.getSPValue(getString(R.string.spkey_value_use), false);	
		boolean isLogin = false;
		JMGWifiDevice deviceLogin = null;
		if (devices != null && devices.size() > 0) {
			// The loop does not stop at a match, so if several devices share the saved id, the
			// last one wins.
			for (int i = 0; i < devices.size(); i++) {
				JMGWifiDevice device = devices.get(i);
				if(!TextUtils.isEmpty(did) && !TextUtils.isEmpty(device.getDid())){
					if (did.equals(device.getDid()) && use) {
						isLogin = true;
						deviceLogin = device;
					}
				}
			}
			if(isLogin && deviceLogin != null){
				// 记录待登录设备，登录成功后作为当前控制设备
				deviceInfoList.add(deviceLogin);
				currentPosition = deviceInfoList.size() - 1;
				// The result arrives in didLogin, which posts 103 or 104.
				deviceLogin.login();
			}else{
				handler.sendEmptyMessage(101);
			}
		}else{
			handler.sendEmptyMessage(101);
		}
	}
}

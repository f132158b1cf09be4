/*
 * Confirms a phone login with a verification code. The RegisterBean passed in the intent supplies
 * the area code, the account and the third-party fields, and a 61-second countdown locks the
 * resend link after each code request. Confirm sends the code to MineBiz.login, and on success the
 * user is stored globally, in the database and in preferences. Users whose profile lacks a
 * nickname or avatar go to UserInfoActivity in add mode. All others start the Wi-Fi SDK login, and
 * didUserLogin then chooses between device binding and the main screen.
 */
package com.valmefen.moodo.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.LoginBean;
import com.valmefen.moodo.bean.RegisterBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.DataBaseManage;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.FileUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.NetWorkUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.UserInfoUtil;
import com.valmefen.moodo.widget.TitleView;

public class ValidateCodeActivity extends BaseActivity {

	private TitleView viewTitle;
	private TextView txtTip;
	private EditText etCode;
	private TextView txtResend;
	private TextView txtConfirm;
	/**
	 * Registration data from the intent's serializable extra; init and every request read it, so
	 * it must be set before they run.
	 */
	private RegisterBean bean;
	/**
	 * The code read from the input when confirm was last tapped.
	 */
	private String code;
	/**
	 * The running countdown, or null once it has finished.
	 */
	private TimeCount time;
	private LoadingDialogUtil dialog;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_validate_code;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		txtTip = (TextView) findViewById(R.id.txt_tip);
		etCode = (EditText) findViewById(R.id.et_code);
		txtResend = (TextView) findViewById(R.id.txt_resend);
		txtConfirm = (TextView) findViewById(R.id.txt_confirm);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_login_title));
		txtTip.setText(String.format(getString(R.string.activity_login_validate_code), 
				bean.getAreaCode(), bean.getAccount()));
		// About 61 seconds in one-second ticks; onTick shows the whole seconds left, so 45800 ms
		// remaining shows 45.
		time = new TimeCount(61000, 1000);
		time.start();
		
		dialog = new LoadingDialogUtil(this);
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			bean = (RegisterBean) bundle.getSerializable(getString(R.string.intent_key_serializable));
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		
		txtResend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resend checks connectivity itself, and a new countdown starts only once
				// getValidateCode succeeds.
				if(new NetWorkUtil().isNetworkAvailable(ValidateCodeActivity.this)) {
					viewTitle.showInput(false);
					getValidateCode(bean.getAreaCode(), bean.getAccount());
				} else {
					ToastUtil.showToast(ValidateCodeActivity.this, 
							getString(R.string.exception_net_work_io_message));
				}
			}
		});
		
		txtConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				code = etCode.getText().toString();
				// An empty code is rejected here as well, although the text watcher also disables
				// confirm while the field is empty.
				if(!TextUtils.isEmpty(code)) {
					viewTitle.showInput(false);
					login();
				} else {
					ToastUtil.showToast(ValidateCodeActivity.this, 
							getString(R.string.hint_please_input_validate_code));
				}
			}
		});
		
		etCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(etCode.getText().toString())) {
					txtConfirm.setEnabled(false);
				} else {
					txtConfirm.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * 请求数据
	 */
	private void login() {
		dialog.showDialog(getString(R.string.process_handle_wait), true);
		RequestExecutor.addTask(new BaseTask() {

			@Override
			public ResponseBean sendRequest() {
				// The area code and account are joined into one string, so "44" and "7000000000"
				// give "447000000000"; the first argument is passed empty.
				return (new MineBiz()).login("", bean.getAreaCode() + bean.getAccount(), 
						code, bean.getPlatName(), bean.getOpenId(), bean.getDatas());
			}

			@Override
			public void onSuccess(ResponseBean result) {
				UserInfoBean userInfoBean = (UserInfoBean) result.getObject();
				// The user bean becomes global, and the database creation call runs before
				// saveUserData inserts the user and child rows through DataBaseUtil.
				TApplication.setUserInfoBean(userInfoBean);
				
				// 创建数据库
				DataBaseManage.createDataBaseUserInfo();
				// 保存用户数据
				saveUserData(userInfoBean);
				
				// 创建图片文件夹
				FileUtil.createAllFile();
				
				// A complete profile needs both a nickname and an avatar. In that case the loading
				// dialog stays open until didUserLogin closes it, or closes here when there is no
				// network. An incomplete profile goes to UserInfoActivity with the boolean extra
				// true, which that screen reads as add mode.
				if(!TextUtils.isEmpty(userInfoBean.getNickname()) && ! TextUtils.isEmpty(userInfoBean.getAvatar())) {
					
					if(new NetWorkUtil().isNetworkAvailable(ValidateCodeActivity.this)) {
						JMGWifiSDK.getInstance().userLogin();
					} else {
						dialog.dismissDialog();
						ToastUtil.showToast(ValidateCodeActivity.this,
								getString(R.string.exception_internet), Gravity.CENTER, 0, 0, 0);
					}
				} else {
					dialog.dismissDialog();
					Bundle bundle = new Bundle();
					bundle.putBoolean(getString(R.string.intent_key_boolean), true);
					IntentUtil.gotoActivityAndFinish(ValidateCodeActivity.this, UserInfoActivity.class, bundle);
				}
				// RESULT_OK is set in both branches, after navigation has already been requested.
				setResult(RESULT_OK);
			}

			@Override
			public void onFail(ResponseBean result) {
				dialog.dismissDialog();
				ToastUtil.showToast(ValidateCodeActivity.this, result.getInfo());
			}
		});
	}
	
	/**
	 * On a successful SDK login, the first-connect preference picks the target. When the flag is
	 * false it is set to true and DeviceBindActivity opens; once it is true, MainActivity opens. A
	 * failed login also goes to DeviceBindActivity.
	 */
	@Override
	public void didUserLogin(int status, String statusMessage) {
		dialog.dismissDialog();
		if (status == JMGWifiStatusCode.STATUS_SUCCESS) {
			PreferencesUtil util = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_first_connect), MODE_PRIVATE);
			boolean isConnected = util.getSPValue(getString(R.string.spkey_value_boolean), false);
			if (!isConnected) {
				util.putSPValue(getString(R.string.spkey_value_boolean), true);
				IntentUtil.gotoActivityAndFinish(this, DeviceBindActivity.class);
			} else {
				IntentUtil.gotoActivityAndFinish(this, MainActivity.class);
			}
		} else {
			IntentUtil.gotoActivityAndFinish(this, DeviceBindActivity.class);
		}
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would keep updating this finished screen.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 保存用户数据
	 */
	protected void saveUserData(UserInfoBean userInfoBean) {
		// Stores the avatar and user token through UserInfoUtil, then the user row, then the child
		// record only when it is present with a non-empty id. Finally it sets both the logged-in
		// and the auto-login flags in the user preferences file.
		LoginBean loginBean = new LoginBean();
		loginBean.setPortrait(userInfoBean.getAvatar());
		loginBean.setUserToken(userInfoBean.getUser_token());
		UserInfoUtil.saveLoginInfo(loginBean);

		// 保存用户基本信息
		new DataBaseUtil().insertUserInfo(userInfoBean);

		// 保存小孩详细信息
		if (userInfoBean.getBabyBean() != null
				&& !TextUtils.isEmpty(userInfoBean.getBabyBean()
						.getId())) {
			new DataBaseUtil().insertBabyInfo(userInfoBean.getBabyBean());
			TApplication.setBabyBean(userInfoBean.getBabyBean());
		}

		// 设置用户已登陆
		PreferencesUtil util = PreferencesUtil
				.getSpUtil(getString(R.string.spkey_file_userinfo), MODE_PRIVATE);
		util.putSPValue(getString(R.string.spkey_value_islogin), true);
		util.putSPValue(getString(R.string.spkey_value_isautologin), true);
	}
	
	/**
	 * Drives the resend link. While ticking, the link is unclickable, grey and shows the seconds
	 * left. onFinish nulls time and restores the highlight color and the resend text, and its null
	 * check means only the first finish of a countdown restores the link.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if(time != null) {
				time = null;
				txtResend.setClickable(true);
				txtResend.setTextColor(getResources().getColor(R.color.font_fad74a));
				txtResend.setText(getString(R.string.resend));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(txtResend != null) {
				txtResend.setClickable(false);
				txtResend.setTextColor(getResources().getColor(R.color.font_9c9c9c));
				txtResend.setText(String.format(getString(R.string.activity_login_wait_60s), (millisUntilFinished / 1000)));
			}
		}
	}
	
	/**
	 * 请求验证码
	 */
	private void getValidateCode(final String areaCode, final String phone) {
		// Asks the server for a new code for the joined area code and phone; only on success is a
		// fresh countdown started and stored in time.
		RequestExecutor.addTask(new BaseTask(ValidateCodeActivity.this,
				getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return (new MineBiz()).getCode(areaCode + phone);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				time = new TimeCount(61000, 1000);
				time.start();
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(ValidateCodeActivity.this,
						result.getInfo());
			}
		});
	}

}

/*
 * Signs the user in either by phone number or through a ShareSDK third-party platform. The phone
 * path requests an SMS code and opens a code-entry screen. On the platform path, the user's
 * platform id is sent to the backend. At startup a background thread looks up the current country
 * and posts message 0 or 1 to the handler, which fills the area-code label. The ShareSDK callbacks
 * post messages 2 to 4 to the same handler. A successful backend login stores the user in
 * TApplication, a per-account database and preferences. It then runs the WiFi SDK login, or sends
 * a user without a nickname to UserInfoActivity. A failed login opens PhoneLoginActivity with the
 * platform data.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.valnotra.wifisdk.JMGWifiSDK;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.CountryBean;
import com.valmefen.moodo.bean.RegisterBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.DataBaseManage;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.NetWorkUtil;
import com.valmefen.moodo.utils.PatternUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomNoLineSpan;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements PlatformActionListener {
	
	private TextView txtAreaCode;
	private EditText etPhone;
	private TextView btnPhone;
	private TextView imgWechat;
	private TextView imgQQ;
	private TextView imgSinaWeibo;
	private ImageView imgFacebook;
	private ImageView imgTwitter;
	private TextView txtAgreement;
	
	private String country;
	
	private LoadingDialogUtil dialog;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login;
	}

	@Override
	protected void findViews() {
		txtAreaCode = (TextView) findViewById(R.id.txt_area_code);
		etPhone = (EditText) findViewById(R.id.et_phone);
		btnPhone = (TextView) findViewById(R.id.txt_mobile);
		
		imgWechat = (TextView) findViewById(R.id.txt_wechat);
		imgQQ = (TextView) findViewById(R.id.txt_qq);
		imgSinaWeibo = (TextView) findViewById(R.id.txt_sina);
		
		imgFacebook = (ImageView) findViewById(R.id.img_facebook);
		imgTwitter = (ImageView) findViewById(R.id.img_twitter);
		
		txtAgreement = (TextView) findViewById(R.id.txt_tip);
	}

	@Override
	protected void init() {
		// The country lookup runs off the UI thread, and its result reaches the views only through
		// handler messages 0 or 1.
		thread.start();
		txtAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		String agreement = txtAgreement.getText().toString();
		// 协议开始的索引
		int index = agreement.length() - 9;
		SpannableString spannedString = new SpannableString(agreement);
		CustomNoLineSpan span = new CustomNoLineSpan(agreement);
		span.setClick(new CustomNoLineSpan.LinkClick() {
			@Override
			public void processHyperLinkClick(String url) {
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.intent_key_title), getString(R.string.activity_register_statement));
				// The agreement page URL is suffixed with the system language code.
				bundle.putString(getString(R.string.intent_key_url), "http://203.0.113.10:805/common/show_page/protocol-" + SystemUtil.getSystemLanguage());
				IntentUtil.gotoActivity(LoginActivity.this, WebViewActivity.class, bundle);
			}
		});
		spannedString.setSpan(span, index, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_fad74a)), index, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtAgreement.setText(spannedString);
		
		dialog = new LoadingDialogUtil(this);
	}

	@Override
	protected void initGetData() {
		
	}

	@Override
	protected void widgetListener() {
		btnPhone.setOnClickListener(listener);
		imgWechat.setOnClickListener(listener);
		imgSinaWeibo.setOnClickListener(listener);
		imgQQ.setOnClickListener(listener);
		
		imgFacebook.setOnClickListener(listener);
		imgTwitter.setOnClickListener(listener);
		txtAreaCode.setOnClickListener(listener);
		
	}

	/**
	 * 短信验证码登录
	 */
	private void validateCode(){
		// Spaces are removed before validation. The area code is read from the label, which
		// carries a leading '+' once this class has filled it.
		String phone = etPhone.getText().toString().replace(" ", "");
		final String areaCode = txtAreaCode.getText().toString();
		if(TextUtils.isEmpty(areaCode)){
			ToastUtil.showToast(this, getString(R.string.hint_area_code_is_empty));
			return;
		}
		
		if(TextUtils.isEmpty(phone) || !PatternUtil.isValidMobilePhone(phone)){
			ToastUtil.showToast(this, getString(R.string.hint_please_input_phone));
			return;
		}

		getValidateCode(areaCode, phone);
	}
	
	
	/**
	 * The country is written here and read by the handler after message 0. With no country found,
	 * message 1 makes the handler fall back to the user's stored area code.
	 */
	private Thread thread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			country = new MineBiz().getCountry(LoginActivity.this);
			// 获取当前所在国家，根据是否获取成功发送不同的消息
			if(!TextUtils.isEmpty(country)){
				handler.sendEmptyMessage(0);
			}else{
				// 未获取到国家，则从用户信息中获取区号
				handler.sendEmptyMessage(1);
			}
		}
	});
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txt_area_code:
				// Request code 103 is matched in onActivityResult to read the chosen country.
				IntentUtil.gotoActivityForResult(LoginActivity.this, SelectCountryCodeActivity.class, 103);
				break;
			case R.id.txt_mobile:
				validateCode();
				break;
			case R.id.txt_wechat:
				Platform wechat=ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
				// WeChat authorization proceeds only when its client is valid; the other platforms
				// are authorized without that check.
				if(!wechat.isClientValid()){
	    			Toast.makeText(LoginActivity.this, getText(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
	    		}else{
	    			authorize(wechat);
	    		}
				break;
			case R.id.txt_sina:
				authorize(ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME));
				break;
			case R.id.txt_qq:
				authorize(ShareSDK.getPlatform(LoginActivity.this, QQ.NAME));
				break;
			case R.id.img_facebook:
				authorize(ShareSDK.getPlatform(LoginActivity.this, Facebook.NAME));
				break;
			case R.id.img_twitter:
				authorize(ShareSDK.getPlatform(LoginActivity.this, Twitter.NAME));
				break;
			}
		}
	};
	
	protected Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 地址获取成功
				// The detected country name is looked up in the local database to obtain its
				// dialing code.
				CountryBean countryBean = new DataBaseUtil().getCountry(country);
				txtAreaCode.setText("+"+countryBean.getCountryCode());
				break;
			case 1:// 未获取地址

				// As a fallback, the area code stored on the current user is used; if that is
				// empty, a fixed default country name is used.
				if(!TextUtils.isEmpty(TApplication.getUserInfoBean().getCountryAreaCode())){
					countryBean = new DataBaseUtil().getCountry(TApplication.getUserInfoBean().getCountryAreaCode());
					txtAreaCode.setText("+"+countryBean.getCountryCode());
				}else{
					countryBean = new DataBaseUtil().getCountry("中国");
					txtAreaCode.setText("+"+countryBean.getCountryCode());
				}
				
				break;
			// Messages 2 and 3 come from onCancel and onError, and both close the loading dialog
			// opened by authorize.
			case 2:
				dialog.dismissDialog();
				ToastUtil.showToast(LoginActivity.this, getString(R.string.auth_cancel));
				break;
			case 3:
				dialog.dismissDialog();
				ToastUtil.showToast(LoginActivity.this, getString(R.string.auth_error));
				break;
			case 4:
				// objs[0] is the platform name and objs[1] the user-info map, as packed in
				// onComplete. The platform's stored user id is sent as the openId.
				Object[] objs = (Object[]) msg.obj;
				String platName = (String)objs[0];
				if(!TextUtils.isEmpty(platName)){
					Platform platform = ShareSDK.getPlatform(platName);
					login(platName,platform.getDb().getUserId(), objs[1]);
				}
				break;
			default:
				break;
			}
		};
	};
	
	//获取验证码
	private void getValidateCode(final String areaCode, final String phone){
		RequestExecutor.addTask(new BaseTask(LoginActivity.this,getString(R.string.process_handle_wait),false) {
			@Override
			public ResponseBean sendRequest() {
				// The area code and phone are concatenated, so '+44' and '7000000000' become
				// '+447000000000'.
				return new MineBiz().getCode(areaCode+phone);
			}
			@Override
			public void onSuccess(ResponseBean result) {
				LogUtil.i(result.getObject()+"");
				//进入验证码页面
				Bundle bundle = new Bundle();
				RegisterBean bean = new RegisterBean();
				bean.setAccount(phone);
				bean.setAreaCode(areaCode);
				bundle.putSerializable(getString(R.string.intent_key_serializable), bean);
				// With request code 14, a RESULT_OK from the code screen makes onActivityResult
				// close this screen too.
				IntentUtil.gotoActivityForResult(LoginActivity.this, ValidateCodeActivity.class, bundle,14);
			}
			
			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(LoginActivity.this,  result.getInfo());
			}
		});
	}
	
	
	/**
	 * 手动授权进行相关操作
	 */
	protected void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		// showUser(null) requests the platform user's info, and the outcome comes back through
		// onComplete, onError or onCancel with ACTION_USER_INFOR. The loading dialog shown next is
		// closed on cancel, on error, on backend failure or in didUserLogin.
		plat.showUser(null);
		dialog.showDialog(getString(R.string.auth_process_login_wait), true);
	}
	
	/**
	 * 授权成功之后的操作
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only user-info results are handled. The platform name and response map are packed into
		// message 4 so that login starts from the handler.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = new Object[] { platform.getName(), res };
			handler.sendMessage(msg);
		}
	}

	/**
	 * 授权发生错误的操作
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(3);
		}
		t.printStackTrace();
	}
	/**
	 * 取消授权的操作
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(2);
        }
	}
	
	/**
	 * 操作其他Activity返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 103 returns a chosen country. Code 14 means the code screen finished, so this
		// screen closes as well.
		if (requestCode == 103 && resultCode == RESULT_OK) {
			if(data != null){
				CountryBean countryBean = (CountryBean) data.getSerializableExtra(getString(R.string.intent_key_data));
				txtAreaCode.setText("+"+countryBean.getCountryCode());
			}
		}else if(requestCode == 14 && resultCode == RESULT_OK){
			IntentUtil.finish(LoginActivity.this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 第三方登录，将平台名和openId传给后台
	 */
	private void login(final String platName,final String openId,final Object datas){
		RequestExecutor.addTask(new BaseTask() {
			@Override
			public ResponseBean sendRequest() {
				// A third-party login sends the 'oauth_login' type with the platform name and
				// openId, leaving the other credential arguments empty.
				return new MineBiz().login("oauth_login", "", "", platName, openId, "");
			}

			@Override
			public void onSuccess(ResponseBean bean) {
				final UserInfoBean userInfoBean = (UserInfoBean)bean.getObject();
				
				TApplication.setUserInfoBean(userInfoBean);
				TApplication.setBabyBean(userInfoBean.getBabyBean());
				// 登录成功，创建该账号的独立的数据库
				DataBaseManage.createDataBaseUserInfo();
				saveUserData();
				// With a nickname, the WiFi SDK login runs if a network is available; without one,
				// a toast is shown and the dialog closed. Without a nickname, the user goes to
				// UserInfoActivity with the boolean flag set.
				if(!TextUtils.isEmpty(userInfoBean.getNickname())){
					if(new NetWorkUtil().isNetworkAvailable(LoginActivity.this)){
						JMGWifiSDK.getInstance().userLogin();
					}else{
						if(dialog!=null){
							dialog.dismissDialog();
						}
						ToastUtil.showToast(LoginActivity.this, getString(R.string.exception_internet), Gravity.CENTER, 0, 0, 0);
					}
				}else{
					Bundle bundle = new Bundle();
					bundle.putBoolean(getString(R.string.intent_key_boolean), true);
					IntentUtil.gotoActivityAndFinish(LoginActivity.this, UserInfoActivity.class,bundle);
				}
			}
			@Override
			public void onFail(ResponseBean bean) {
				if(dialog!=null){
					dialog.dismissDialog();
				}
				// On failure, the openId, the user-info map's toString and the platform name are
				// handed to PhoneLoginActivity, and this screen closes.
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.intent_key_id), openId);
				bundle.putString(getString(R.string.intent_key_data), datas.toString());
				bundle.putString(getString(R.string.intent_key_name), platName);
				bundle.putBoolean(getString(R.string.intent_key_boolean), true);
				IntentUtil.gotoActivityAndFinish(LoginActivity.this, PhoneLoginActivity.class,bundle);
			}
		});
	}
	
	/**
	 * SDK用户登录完成后的回调
	 */
	@Override
	public void didUserLogin(int status, String statusMessage) {
		// Closes the dialog and opens MainActivity without checking status.
		if(dialog!=null){
			dialog.dismissDialog();
		}
		IntentUtil.gotoActivityAndFinish(LoginActivity.this, MainActivity.class);
	}
	
	/**
	 * 保存用户数据
	 */
	protected void saveUserData(){
		// Relies on TApplication's user already being set, as login does before calling this.
		// Avatar and token are stored along with both the login and auto-login flags.
		new DataBaseUtil().insertUserInfo(TApplication.getUserInfoBean());
		PreferencesUtil spUtil = PreferencesUtil.getSpUtil(getString(R.string.spkey_file_userinfo), Activity.MODE_PRIVATE);
		spUtil.putSPValue(getString(R.string.spkey_value_portrait), TApplication.userInfoBean.getAvatar());
		spUtil.putSPValue(getString(R.string.spkey_value_usertoken), TApplication.userInfoBean.getUser_token());
		spUtil.putSPValue(getString(R.string.spkey_value_islogin), true);
		spUtil.putSPValue(getString(R.string.spkey_value_isautologin), true);
	}
}

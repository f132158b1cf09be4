/*
 * Lets the user set a round portrait, a nickname and a sex, either to complete a new profile (add
 * mode, chosen by a boolean intent extra) or to edit the one held in TApplication.userInfoBean.
 * Tapping the portrait opens the single-image selector, and its result goes to a 1:1 crop screen.
 * The cropped file at ConfigFile.PATH_IMAGE_TEMP becomes path, and checkDatas re-enables the
 * submit control after each change. Submitting uploads path when needed, passes the returned URL
 * to updateUserInfo and copies the reply into the shared user bean. It then finishes the screen in
 * edit mode, or in add mode starts the Wi-Fi SDK login, whose outcome is handled in didUserLogin.
 */
package com.valmefen.moodo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiStatusCode;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ClipPictureBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UploadFileBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.configs.ConfigFile;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.multiimageselector.MultiImageSelector;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.NetWorkUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.utils.imageutils.ImageOpera;
import com.valmefen.moodo.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Local file of the cropped portrait; it stays empty until a crop succeeds in
	 * onActivityResult, and an empty value is how the code tells that no new picture was chosen.
	 */
	private String path = "";
	/**
	 * Sex code sent to the server: "1" for male, "0" for female, and empty while none is chosen,
	 * which keeps submit disabled.
	 */
	private String sex = "";
	private TitleView viewTitle;
	private ImageView imgPortrait;
	private EditText etName;
	private RadioGroup radiogroupSex;
	private TextView txtDone;
	private LoadingDialogUtil dialog;
	/**
	 * Paths last returned by the image selector, passed back to it as the preselected origin the
	 * next time it opens.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * True in add mode, read from the intent extras in initGetData; it decides whether txtDone or
	 * the title bar's right button is the submit control.
	 */
	private boolean isAdd = false;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		imgPortrait = (ImageView) findViewById(R.id.img_portrait);
		etName = (EditText) findViewById(R.id.et_name);
		radiogroupSex = (RadioGroup) findViewById(R.id.radiogroup_sex);
		txtDone = (TextView) findViewById(R.id.txt_done);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_userinfo_title));
		mSelectPath = new ArrayList<String>();
		// Prefills the form from the shared user bean when one exists; a sex value other than "1"
		// or "0" leaves the group unchecked and sex empty.
		if (TApplication.userInfoBean != null) {
			if (!TextUtils.isEmpty(TApplication.userInfoBean.getAvatar())) {
				AsyncImageSetter.setRoundImage(this,
						TApplication.userInfoBean.getAvatar(), imgPortrait);
			}
			if (!TextUtils.isEmpty(TApplication.userInfoBean.getNickname())) {
				etName.setText(TApplication.userInfoBean.getNickname());
			}

			String value = TApplication.userInfoBean.getSex();
			if ("1".equals(value)) {
				sex = "1";
				radiogroupSex.check(R.id.radio_btn_male);
			} else if ("0".equals(value)) {
				sex = "0";
				radiogroupSex.check(R.id.radio_btn_female);
			}
		}
		
		// Reads isAdd, which initGetData sets from the intent, so that call must already have run
		// for add mode to show txtDone. In edit mode the right button starts in the faded color
		// until checkDatas finds valid input.
		if(isAdd) {
			txtDone.setVisibility(View.VISIBLE);
		} else {
			viewTitle.setRightBtnTxtColor(getResources().getColor(
					R.color.font_272727_50));
			txtDone.setVisibility(View.GONE);
		}
		
		dialog = new LoadingDialogUtil(this);
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isAdd = bundle.getBoolean(getString(R.string.intent_key_boolean),
					false);
		}
	}
	
	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		// Only edit mode gets the title bar submit button; add mode submits through txtDone
		// instead.
		if(!isAdd) {
			viewTitle.setRightBtnTxt(getString(R.string.submit),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							viewTitle.showInput(false);
							dialog.showDialog(
									getString(R.string.process_handle_wait),
									true);
							// With no new crop but an existing avatar URL, the upload is skipped
							// and the current URL is sent again; otherwise the file at path is
							// uploaded first.
							if (TextUtils.isEmpty(path)
									&& !TextUtils
											.isEmpty(TApplication.userInfoBean
													.getAvatar())) {
								updateUserInfo(TApplication.userInfoBean
										.getAvatar());
							} else {
								uploadFile();
							}
						}
					});
		}
		imgPortrait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MultiImageSelector selector = MultiImageSelector
						.create(UserInfoActivity.this);
				// Single-image mode with the camera offered; the result comes back to
				// onActivityResult under request code 10.
				selector.showCamera(true);
				selector.count(1);
				selector.single();
				selector.origin(mSelectPath);
				selector.start(UserInfoActivity.this,
						10);
			}
		});
		radiogroupSex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_btn_male:
							sex = "1";
							break;
						case R.id.radio_btn_female:
							sex = "0";
							break;
						default:
							break;
						}
						// Re-checks after every sex change and every name edit, so the submit
						// control always follows the form.
						checkDatas();
					}
				});
		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkDatas();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		txtDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.showDialog(
						getString(R.string.process_handle_wait),
						true);
				// Add mode always uploads, because checkDatas enables txtDone only once path is
				// non-empty.
				uploadFile();
			}
		});
		
	}

	/**
	 * Enables the submit control when the name and sex are filled and a portrait is available. Add
	 * mode needs a newly cropped path, while edit mode also accepts the avatar URL already stored
	 * in the shared bean. In edit mode the right button is recolored too: full color when enabled,
	 * faded when not.
	 */
	private void checkDatas() {
		if(isAdd) {
			if (!TextUtils.isEmpty(path)
					&& !TextUtils.isEmpty(etName.getText().toString())
					&& !TextUtils.isEmpty(sex)) {
				txtDone.setEnabled(true);
			} else {
				txtDone.setEnabled(false);
			}
		} else {
			if (((TApplication.userInfoBean != null && !TextUtils
					.isEmpty(TApplication.userInfoBean.getAvatar())) || !TextUtils
					.isEmpty(path))
					&& !TextUtils.isEmpty(etName.getText().toString())
					&& !TextUtils.isEmpty(sex)) {
				viewTitle.setRightBtnTxtColor(getResources().getColor(
						R.color.font_272727));
				viewTitle.setRightBtnEnable(true);
			} else {
				viewTitle.setRightBtnTxtColor(getResources().getColor(
						R.color.font_272727_50));
				viewTitle.setRightBtnEnable(false);
			}
		}
	}

	/**
	 * 上传头像图片
	 */
	private void uploadFile() {

		// Runs the upload through RequestExecutor. On success the response object is converted to
		// UploadFileBean and its URL is passed to the profile update, so the loading dialog stays
		// open across both requests. On failure the dialog closes and the server message is shown.
		RequestExecutor.addTask(new BaseTask() {

			@Override
			public ResponseBean sendRequest() {
				return (new MineBiz()).upLoadFile(path, "", "no");
			}

			@Override
			public void onSuccess(ResponseBean result) {
				BaseBean.setResponseObject(result, UploadFileBean.class);
				UploadFileBean bean = (UploadFileBean) result.getObject();
				updateUserInfo(bean.getUrl());
			}

			@Override
			public void onFail(ResponseBean result) {
				dialog.dismissDialog();
				ToastUtil.showToast(UserInfoActivity.this, result.getInfo());
			}
		});
	}

	/**
	 * 修改用户信息
	 */
	protected void updateUserInfo(final String path) {

		// Sends the current name field, the given avatar URL and the chosen sex. Here the
		// parameter path is the remote avatar URL, and it hides the field of the same name.
		RequestExecutor.addTask(new BaseTask(UserInfoActivity.this,
				getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return (new MineBiz()).updateUser(etName.getText().toString(),
						path, sex);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				// Only non-empty values from the reply overwrite the shared user bean, so a blank
				// field in the response keeps the old value. Sex is taken from the local choice,
				// not from the reply.
				UserInfoBean userbean = (UserInfoBean) result.getObject();
				if (!TextUtils.isEmpty(userbean.getNickname())) {
					TApplication.userInfoBean.setNickname(userbean
							.getNickname());
				}

				if (!TextUtils.isEmpty(userbean.getAvatar())) {
					TApplication.userInfoBean.setAvatar(userbean.getAvatar());
				}

				if (!TextUtils.isEmpty(sex)) {
					TApplication.userInfoBean.setSex(sex);
				}

				// Re-syncs the radio group with the stored sex; changing the checked button may
				// fire the change listener, and with it checkDatas.
				if (TApplication.userInfoBean.getSex().equals("0")) {
					radiogroupSex.check(R.id.radio_btn_female);
				} else if (TApplication.userInfoBean.getSex().equals("1")) {
					radiogroupSex.check(R.id.radio_btn_male);
				}
				
				// In add mode the loading dialog stays open until didUserLogin dismisses it (without
				// a network it closes here). Edit mode closes it here and finishes the screen.
				if(isAdd) {
					if(new NetWorkUtil().isNetworkAvailable(UserInfoActivity.this)) {
						JMGWifiSDK.getInstance().userLogin();
					} else {
						dialog.dismissDialog();
						ToastUtil.showToast(UserInfoActivity.this,
								getString(R.string.exception_internet), Gravity.CENTER, 0, 0, 0);
					}
				} else {
					dialog.dismissDialog();
					ToastUtil.showToast(UserInfoActivity.this, result.getInfo());
					IntentUtil.finish(UserInfoActivity.this);
				}
			}

			@Override
			public void onFail(ResponseBean result) {
				dialog.dismissDialog();
				ToastUtil.showToast(UserInfoActivity.this, result.getInfo());
			}
		});
	}
	
	/**
	 * Handles the login result that add mode waits for after userLogin. It closes the loading
	 * dialog in every case, and only on STATUS_SUCCESS opens MainActivity and finishes this
	 * screen; otherwise the user stays here.
	 */
	@Override
	public void didUserLogin(int status, String statusMessage) {
		dialog.dismissDialog();
		if (status == JMGWifiStatusCode.STATUS_SUCCESS) {
			IntentUtil.gotoActivityAndFinish(this, MainActivity.class);
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 12 is the crop screen started by gotoCrop. The cropped image is read back
		// from the fixed temp path rather than from data, shown as a round bitmap and recorded in
		// path, after which checkDatas may enable submit. If the file does not exist, nothing
		// changes.
		if (requestCode == 12
				&& resultCode == Activity.RESULT_OK) {
			File file = new File(ConfigFile.PATH_IMAGE_TEMP);
			if (file.exists()) {
				HashMap<String, File> files = new HashMap<String, File>();
				files.put("c_user_portrait",
						new File(ConfigFile.PATH_IMAGE_TEMP));
				path = ConfigFile.PATH_IMAGE_TEMP;
				Bitmap bitmap = ImageOpera.cutRound(
						BitmapFactory.decodeFile(ConfigFile.PATH_IMAGE_TEMP),
						10000);
				imgPortrait.setImageBitmap(bitmap);
				checkDatas();
			}

		} else if (requestCode == 10
				&& resultCode == Activity.RESULT_OK && data != null) {
			// Request code 10 is the image selector. Its first selected path is handed to the crop
			// screen; an empty or missing list does nothing.
			mSelectPath.clear();
			mSelectPath = data
					.getStringArrayListExtra("select_result");
			if (mSelectPath != null && mSelectPath.size() > 0) {
				// 相册选择
				gotoCrop(mSelectPath.get(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens ClipPictureActivity with a serialized crop request: the source path, a 300 by 300
	 * output and a 1:1 aspect. The result returns under request code 12.
	 */
	private void gotoCrop(String path) {
		Bundle bundle = new Bundle();
		ClipPictureBean clipPictureBean = new ClipPictureBean();
		clipPictureBean.setSrcPath(path);
		clipPictureBean.setOutputX(300);
		clipPictureBean.setOutputY(300);
		clipPictureBean.setAspectX(1);
		clipPictureBean.setAspectY(1);
		bundle.putSerializable(
				getString(R.string.intent_key_serializable),
				clipPictureBean);
		IntentUtil.gotoActivityForResult(this,
				ClipPictureActivity.class, bundle,
				12);
	}

	
}

/*
 * Settings screen that shows the signed-in user's avatar and nickname, the baby's name and the
 * cache size. Taps go to the profile, baby, device and about screens, or open a confirm dialog for
 * clearing cached data. The BaseFragment hooks find the views, attach this fragment as the click
 * listener and build the clear-data dialog once in init, and onClick reuses that dialog. onResume
 * refreshes the displayed values from the shared TApplication beans each time the fragment returns
 * to the foreground, so edits made in the opened screens show up.
 */
package com.valmefen.moodo.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.AboutActivity;
import com.valmefen.moodo.activity.BabyListActivity;
import com.valmefen.moodo.activity.MyDeviceActivity;
import com.valmefen.moodo.activity.UserInfoActivity;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.database.DataCleanManager;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;

public class SettingsFragment extends BaseFragment implements
		View.OnClickListener {
	// 头像
	private ImageView imgPortrait;
	// 昵称
	private TextView txtNickName;
	// 元崽昵称
	private TextView txtbabyName;
	// 清理数据
	private TextView txtClearTotal;

	private TitleView viewTitle;
	private View viewUserInfo;// 个人资料
	private View viewBaby;// 宝宝资料
	private View viewDevice;// 我的设备
	private View viewAbout;// 关于
	private View viewClear;// 清理数据
	/**
	 * Built once by clearPopupWindow during init and shown again on each tap of the clear row.
	 */
	private CustomPopupWindow dialog;

	@Override
	protected View getViews() {
		view_Parent = View
				.inflate(getActivity(), R.layout.fragment_settings, null);
		return view_Parent;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) view_Parent.findViewById(R.id.view_title);
		viewUserInfo = view_Parent.findViewById(R.id.view_userinfo);
		viewBaby = view_Parent.findViewById(R.id.view_baby);
		viewDevice = view_Parent.findViewById(R.id.view_device);
		viewAbout = view_Parent.findViewById(R.id.view_about);
		viewClear = view_Parent.findViewById(R.id.view_clear);

		imgPortrait = (ImageView) view_Parent.findViewById(R.id.img_portrait);
		txtNickName = (TextView) view_Parent.findViewById(R.id.txt_nickname);
		txtbabyName = (TextView) view_Parent.findViewById(R.id.txt_baby_name);
		txtClearTotal = (TextView) view_Parent
				.findViewById(R.id.txt_clear_total);
	}

	@Override
	protected void widgetListener() {
		viewUserInfo.setOnClickListener(this);
		viewBaby.setOnClickListener(this);
		viewDevice.setOnClickListener(this);
		viewAbout.setOnClickListener(this);
		viewClear.setOnClickListener(this);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.fragment_settings));
		clearPopupWindow();
	}

	@Override
	public void initGetData() {
	}

	@Override
	public void onResume() {
		// Without a user bean the profile fields keep whatever they showed before; the cache size
		// is still refreshed below.
		if (TApplication.userInfoBean != null) {
			AsyncImageSetter.setRoundImage(getActivity(),
					TApplication.userInfoBean.getAvatar(), imgPortrait);
			txtNickName.setText(TApplication.userInfoBean.getNickname());
			// A baby counts as present only when the bean exists and has a non-empty id; otherwise
			// the row invites the user to add one.
			if (TApplication.babyBean != null
					&& !TextUtils.isEmpty(TApplication.babyBean.getId())) {
				txtbabyName.setText(TApplication.babyBean.getNickName());
			} else {
				txtbabyName
						.setText(getActivity().getString(R.string.fragment_settings_add_baby));
			}
		}

		// Computing the cache size can throw; the failure is only logged and the previous text
		// stays.
		try {
			txtClearTotal.setText(DataCleanManager
					.getTotalCacheSize(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_userinfo:
			IntentUtil.gotoActivity(getActivity(), UserInfoActivity.class);
			break;
		case R.id.view_baby:
			// 本地没有宝宝资料的话跳转到添加页
			if (TApplication.babyBean != null
					&& !TextUtils.isEmpty(TApplication.babyBean.getId())) {
				IntentUtil.gotoActivity(getActivity(), BabyListActivity.class);
			} else {
				// Asks the receiver of ACTION_SWITCH_ACTIVITY, by broadcast, to move to position 1
				// instead of starting an activity directly.
				Intent intent = new Intent(BroadcastFilters.ACTION_SWITCH_ACTIVITY);
				intent.putExtra(getString(R.string.intent_key_position), 1);
				getActivity().sendBroadcast(intent);
			}
			break;
		case R.id.view_device:
			IntentUtil.gotoActivity(getActivity(), MyDeviceActivity.class);
			break;
		case R.id.view_about:
			IntentUtil.gotoActivity(getActivity(), AboutActivity.class);
			break;
		case R.id.view_clear:
			// Dismissing first keeps a second tap from stacking the popup over one already
			// showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.showPopupWindowNew(viewClear);
			break;
		}
	}

	/** 清理数据的对话框 */
	private void clearPopupWindow() {
		// Reuses the logout dialog layout, changing only its message text to the clear-data
		// prompt.
		final View viewDialog = View.inflate(getActivity(),
				R.layout.view_logout_dialog, null);
		dialog = new CustomPopupWindow(getActivity(), viewDialog);
		TextView txtContent = (TextView) viewDialog
				.findViewById(R.id.txt_content);
		TextView txtCancel = (TextView) viewDialog.findViewById(R.id.txt_cancel);
		TextView txtEnter = (TextView) viewDialog
				.findViewById(R.id.txt_confirm);
		txtContent.setText(getString(R.string.dialog_clear_data));
		txtEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the internal cache is deleted, the size label is recomputed so it shows
				// what remains.
				DataCleanManager.cleanInternalCache(getActivity());
				try {
					txtClearTotal.setText(DataCleanManager
							.getTotalCacheSize(getActivity()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}

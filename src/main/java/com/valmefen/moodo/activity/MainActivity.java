/*
 * Hosts the app's four main tabs (devices, baby, information, settings) as fragments in one
 * container and keeps a radio group in step with the tab shown. The tab index comes from the
 * launch intent or from a switch broadcast, and both paths, like a tap on the radio group, end in
 * switchView, which alone changes the visible fragment and records it in current_Fragment. On
 * start it also asks the server for the latest version and offers the update in a popup. A back
 * press shows a hint, and a second one within two seconds exits the app.
 */
package com.valmefen.moodo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UpdateBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.fragment.BabyFragment;
import com.valmefen.moodo.fragment.DeviceManageFragment;
import com.valmefen.moodo.fragment.InformationFragment;
import com.valmefen.moodo.fragment.SettingsFragment;
import com.valmefen.moodo.service.UpdateService;
import com.valmefen.moodo.utils.AppManagerUtil;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 主Fragment承载界面<br>
 * 1、不同于BaseActivity，继承自FragmentActivity<br>
 */
public class MainActivity extends BaseFragmentActivity {
	/**
	 * Tab indices; each is also the fragment's position in list_Fragments and the name of its
	 * back-stack entry.
	 */
	public static final int FRAGMENT_DEVICE = 0;
	public static final int FRAGMENT_BABY = 1;
	public static final int FRAGMENT_INFORMATION = 2;
	public static final int FRAGMENT_SETTING = 3;
	public DeviceManageFragment fragmentdevice;
	private BabyFragment fragmentBaby;
	public InformationFragment fragmentInformation;
	public SettingsFragment fragmentSetting;
	private long exitTime = 0;
	private RadioGroup radiogroup_Actions;
	private List<Fragment> list_Fragments = new ArrayList<Fragment>();
	/**
	 * Index of the tab on screen, -1 while none is shown yet.
	 */
	private int current_Fragment = -1;
	/**
	 * Tab asked for by the launch intent or the latest switch broadcast, -1 when none was given.
	 */
	private int position = -1;

	@Override
	protected int getContentViewId() {
		// Reset here so a freshly inflated layout counts as empty and the first switchView always
		// commits a fragment.
		current_Fragment = -1;
		return R.layout.activity_main;
	}
	
	@Override
	protected void findViews() {
		radiogroup_Actions = (RadioGroup) findViewById(R.id.radiogroup_actions);
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			position = bundle.getInt(getString(R.string.intent_key_position), -1);
		}
	}

	@Override
	protected void init() {
		initFragment();
		checkUpdate();
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		fragmentdevice = new DeviceManageFragment();
		fragmentBaby = new BabyFragment();
		fragmentInformation = new InformationFragment();
		fragmentSetting = new SettingsFragment();

		// The add order must match the FRAGMENT_* constants, because switchView reads this list by
		// index.
		list_Fragments.add(fragmentdevice);
		list_Fragments.add(fragmentBaby);
		list_Fragments.add(fragmentInformation);
		list_Fragments.add(fragmentSetting);

		// With no tab requested the device tab opens; an index outside 0..3 makes switchView fail
		// inside its catch, and then no radio button is checked.
		if (position == -1) {
			switchView(FRAGMENT_DEVICE);
			radiogroup_Actions.check(R.id.main_radio_btn_device);
		} else {
			// The fragment is switched before the radio button is checked, so if the
			// checked-change listener is already attached, its own switchView call finds
			// current_Fragment equal and does nothing.
			switchView(position);
			switch (position) {
			case FRAGMENT_DEVICE:
				radiogroup_Actions.check(R.id.main_radio_btn_device);
				break;
			case FRAGMENT_BABY:
				radiogroup_Actions.check(R.id.main_radio_btn_baby);
				break;
			case FRAGMENT_INFORMATION:
				radiogroup_Actions.check(R.id.main_radio_btn_information);
				break;
			case FRAGMENT_SETTING:
				radiogroup_Actions.check(R.id.main_radio_btn_settings);
				break;
			}
		}
	}

	/**
	 * 切换Fragment
	 */
	private void switchView(int position) {
		try {
			// Choosing the tab already shown is a no-op, which is what stops a radio check and a
			// direct call from replacing the fragment twice.
			if (current_Fragment != position) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.view_parent, list_Fragments.get(position));
				// The first fragment shown is not put on the back stack. Later switches pop the
				// entries above the one named by this index, when such an entry exists, and then
				// add a new entry with that name, so each tab index is named at most once on the
				// stack.
				if (current_Fragment != -1) {
					getSupportFragmentManager().popBackStack(position + "", 0);
					transaction.addToBackStack(position + "");
				}
				transaction.commitAllowingStateLoss();
				// Updated only after the commit, so a failed switch, for example
				// list_Fragments.get(7) throwing, leaves the previous index in place.
				current_Fragment = position;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void widgetListener() {
		radiogroup_Actions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_radio_btn_device:
					switchView(FRAGMENT_DEVICE);
					break;
				case R.id.main_radio_btn_baby:
					switchView(FRAGMENT_BABY);
					break;
				case R.id.main_radio_btn_information:
					switchView(FRAGMENT_INFORMATION);
					break;
				case R.id.main_radio_btn_settings:
					switchView(FRAGMENT_SETTING);
					break;
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Every back-key event is consumed and returns true. Only the first ACTION_DOWN of a press
		// counts. Since exitTime starts at 0, the first press always shows the hint; a second
		// press, say 1500 ms later, falls under 2000 ms and exits, while one 2500 ms later shows
		// the hint again and restarts the window.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					ToastUtil.showToast(this, getString(R.string.tips_exit_time));
					exitTime = System.currentTimeMillis();
				} else {
					AppManagerUtil.getAppManager().exitApp(this);
				}
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// A switch broadcast carries the tab index under the same key as the launch intent. The
		// radio button is checked before switchView, so if the listener fires, the later direct
		// call finds the tab already current.
		if (BroadcastFilters.ACTION_SWITCH_ACTIVITY.equals(intent.getAction()) && intent != null) {
			position = intent.getIntExtra(getString(R.string.intent_key_position), -1);
			switch (position) {
			case FRAGMENT_DEVICE:
				radiogroup_Actions.check(R.id.main_radio_btn_device);
				break;
			case FRAGMENT_BABY:
				radiogroup_Actions.check(R.id.main_radio_btn_baby);
				break;
			case FRAGMENT_INFORMATION:
				radiogroup_Actions.check(R.id.main_radio_btn_information);
				break;
			case FRAGMENT_SETTING:
				radiogroup_Actions.check(R.id.main_radio_btn_settings);
				break;
			}
			switchView(position);
		}
	}

	private void checkUpdate() {
		RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_handle_wait), true) {
			@Override
			public ResponseBean sendRequest() {
				return new MineBiz().checkUpdate();
			}

			@Override
			public void onSuccess(ResponseBean result) {
				UpdateBean bean = (UpdateBean) result.getObject();
				// The popup appears only when the server sent a non-empty version and
				// compareVersion(server, current) returns true; a failed check is ignored.
				if (!TextUtils.isEmpty(bean.getVersion()) && SystemUtil.compareVersion(bean.getVersion(), SystemUtil.getCurrentVersionName())) {
					showUpdatePopupWindow(radiogroup_Actions, MainActivity.this, bean);
				}
			}

			@Override
			public void onFail(ResponseBean result) {
			}
		});
	}

	private void showUpdatePopupWindow(View parent, final Context context, final UpdateBean bean) {
		View view = View.inflate(context, R.layout.view_logout_dialog, null);
		TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
		TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		TextView txtConfirm = (TextView) view.findViewById(R.id.txt_confirm);
		final CustomPopupWindow dialog = new CustomPopupWindow(context, view);
		// The popup is shown before its text and listeners are set; if the body throws, the catch
		// only logs, and the popup stays with the layout's default content.
		dialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
		try {
			if (bean != null && !bean.getVersion().equals(SystemUtil.getCurrentVersionName())) {
				String message = bean.getNote();
				if (message == null || message.equals("")) {
					message = context.getString(R.string.activity_setting_update_hasnew);
				} else {
					// For English the first line break of the note is removed and one is appended,
					// so "Fixes\nA\nB" becomes "FixesA\nB\n".
					if (SystemUtil.getAppLanguage().equals("en")) {
						if (message.indexOf("\n") != -1) {
							message = message.replaceFirst("\n", "");
						}
						message = message + "\n";
					}
				}
				txtContent.setText(message);
				txtConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							// UpdateService receives the file size and download URL under the
							// extras "apksize" and "apkpath".
							intent.putExtra("apksize", bean.getFile_Size());
							intent.putExtra("apkpath", bean.getUrl());
							intent.setClass(context, UpdateService.class);
							context.startService(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						// An Is_sure of "1" closes this activity after either button, so the main
						// screen stays only when the update is optional.
						if (bean.getIs_sure().equals("1")) {
							((Activity) context).finish();
						}
					}
				});

				txtCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (bean.getIs_sure().equals("1")) {
							((Activity) context).finish();
						}
					}
				});
			} else {
				// When the versions match, the confirm button only closes the popup and the cancel
				// button gets no listener.
				txtContent.setText(context.getString(R.string.activity_setting_update_isnew));
				txtConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to every tab fragment the manager holds before the activity's own handling.
		for (Fragment fragment : list_Fragments) {
			if (fragment.isAdded())
				fragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

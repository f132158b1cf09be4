/*
 * Shows a list of babies, each with an avatar, a nickname with a sex icon, an age text and one
 * action button. The isConnect flag, set at construction, chooses the action for every row. In
 * connect mode the button opens a confirmation popup, and confirming unbinds the baby on the
 * server. Otherwise the button opens AddBabyActivity with the baby and a boolean flag for editing.
 * When the baby being unbound is the application's current baby, the current baby is cleared and
 * the user profile is fetched again to pick a new one. The list is then refreshed, and the
 * connected-baby view of BabyListActivity is hidden once it is empty.
 */
package com.valmefen.moodo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.AddBabyActivity;
import com.valmefen.moodo.activity.BabyListActivity;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.CustomPopupWindow;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class BabyListAdapter<T> extends SimpleBaseAdapter<T> {

	/**
	 * Fixed for the adapter's lifetime; both the button label and its click behaviour depend on
	 * it.
	 */
	private boolean isConnect;
	private CustomPopupWindow popupWindow;

	public BabyListAdapter(Context context, ArrayList<T> datas,
			boolean isConnect) {
		super(context, datas);
		this.isConnect = isConnect;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_baby_list;
	}

	/**
	 * Replaces the backing list before refreshing, so callers can pass in a new list.
	 */
	public void notifyDataSetChanged(ArrayList<T> datas) {
		this.datas = datas;
		super.notifyDataSetChanged();
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		ImageView imgPortrait = (ImageView) convertView
				.findViewById(R.id.img_portrait);
		TextView txtNickname = (TextView) convertView
				.findViewById(R.id.txt_nickname);
		TextView txtBabyAge = (TextView) convertView
				.findViewById(R.id.txt_baby_age);
		final TextView txtAction = (TextView) convertView
				.findViewById(R.id.txt_action);
		// Items are cast to BabyBean, so the adapter only works with BabyBean data.
		final BabyBean bean = (BabyBean) datas.get(position);
		AsyncImageSetter.setRoundImage(context, bean.getAvatar(),
				imgPortrait);
		txtNickname.setText(bean.getNickName());
		Drawable drawable = null;
		// "1" shows the male icon and "0" the female icon; any other value leaves the drawable
		// null, which clears the icon on recycled views.
		if (bean.getSex().equals("1")) {
			drawable = context.getResources().getDrawable(R.mipmap.icon_male);
		} else if (bean.getSex().equals("0")) {
			drawable = context.getResources().getDrawable(R.mipmap.icon_female);
		}
		txtNickname.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable, null);
		// A 5 dp gap is converted to pixels for the screen density.
		txtNickname.setCompoundDrawablePadding(ScreenUtil.dip2px(context, 5));
		txtBabyAge.setText(bean.getBirthdayInfo());
		if (isConnect) {
			txtAction.setText(context.getString(R.string.disconnect));
		} else {
			txtAction.setText(context.getString(R.string.edit));
		}
		txtAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isConnect) {
					initPopupWindow(txtAction, bean);
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean(context.getString(R.string.intent_key_boolean),
							true);
					bundle.putSerializable(
							context.getString(R.string.intent_key_serializable),
							bean);
					IntentUtil.gotoActivity(context, AddBabyActivity.class,
							bundle);

				}
			}
		});
		return convertView;
	}

	// 断开连接Dialog
	private void initPopupWindow(View viewAction, final BabyBean bean) {
		// Closes a popup that is still open, so at most one confirmation is shown and the field
		// refers to the current one.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View view = View.inflate(context, R.layout.view_logout_dialog, null);
		TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
		TextView txtConfirm = (TextView) view.findViewById(R.id.txt_confirm);
		TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		txtContent.setText(context.getString(R.string.disconnect_baby_content_dialog));
		txtConfirm.setText(context.getString(R.string.disconnect));
		popupWindow = new CustomPopupWindow(context, view);
		popupWindow.showPopupWindowNew(viewAction);
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		txtConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				disconnect(bean);
			}
		});
	}

	private void disconnect(final BabyBean bean) {
		RequestExecutor.addTask(new BaseTask(context, context
				.getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return new BabyBiz().unbindLinkBaby(bean.getId());
			}

			@Override
			public void onSuccess(ResponseBean result) {
				// Removes the bean by object equality before the refresh below, so the row
				// disappears only after the server confirms.
				datas.remove(bean);
				if (TApplication.babyBean != null
						&& !TextUtils.isEmpty(TApplication.babyBean.getId())) {
					// The profile is fetched again only when the unbound baby is the current one.
					if (bean.getId().equals(TApplication.babyBean.getId())) {
						TApplication.babyBean = null;
						getUserInfo();
					}
				}
				// The cast assumes the adapter's context is a BabyListActivity; it is used only
				// when the list becomes empty.
				if (datas == null || datas.size() == 0) {
					((BabyListActivity) context).viewConnectedBaby.setVisibility(View.GONE);
				}
				notifyDataSetChanged(datas);
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(context, result.getInfo());
			}
		});

	}

	/** 获取用户数据并保存数据库 */
	private void getUserInfo() {
		RequestExecutor.addTask(new BaseTask() {
			@Override
			public ResponseBean sendRequest() {
				// Uses the token of the user profile held by the application.
				return new MineBiz().getUserInfo(TApplication.userInfoBean.getUser_token());

			}

			@Override
			public void onSuccess(ResponseBean result) {
				UserInfoBean bean = (UserInfoBean) result.getObject();
				// When the new profile has no baby with an id, TApplication.babyBean stays null
				// after the disconnect.
				if (bean.getBabyBean() != null && !TextUtils.isEmpty(bean.getBabyBean().getId())) {
					new DataBaseUtil().insertBabyInfo(bean.getBabyBean());
					TApplication.setBabyBean(bean.getBabyBean());
				}
			}

			@Override
			public void onFail(ResponseBean result) {
			}

		});
	}
}

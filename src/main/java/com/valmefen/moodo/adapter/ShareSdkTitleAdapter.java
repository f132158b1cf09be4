/*
 * Restyles the ShareSDK authorize page when it opens: it hides the ShareSDK logo, sets the title
 * bar to the app name on a blue background, centered, 44dp tall with a white back icon, and
 * replaces the default pop-up animation with a slide-in.
 */
package com.valmefen.moodo.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.utils.ScreenUtil;

public class ShareSdkTitleAdapter extends AuthorizeAdapter {
	public void onCreate() {
		hideShareSDKLogo();
		TitleLayout llTitle = getTitleLayout();
		llTitle.getTvTitle().setText(
				TApplication.context.getString(R.string.app_name));
		llTitle.getTvTitle().setTypeface(Typeface.DEFAULT);
		llTitle.setBackgroundResource(R.color.title_bg_blue);
		// The height is 44dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ScreenUtil.dip2px(getActivity(), 44f));
		llTitle.setLayoutParams(params);
		llTitle.setGravity(Gravity.CENTER);
		llTitle.getBtnBack().setImageResource(R.drawable.icon_go_big_white_left);
		
		disablePopUpAnimation();
		View rv = (View) getBodyView().getParent();
		// The parent of the body view moves from one full width to the left back to its own place
		// in 200 ms, while y stays at zero.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(200);
		rv.setAnimation(ta);
		
		
	}

}

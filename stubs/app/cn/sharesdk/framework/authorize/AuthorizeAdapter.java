// Stand-in for the sign-in and sharing SDK: the hook that styles its authorisation page (the stand-in signs in without showing one).
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
	private Activity activity;
	private TitleLayout titleLayout;
	private View bodyView;

	public void onCreate() {
	}

	public Activity getActivity() {
		return activity;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	public View getBodyView() {
		return bodyView;
	}

	public void hideShareSDKLogo() {
	}

	public void disablePopUpAnimation() {
	}
}

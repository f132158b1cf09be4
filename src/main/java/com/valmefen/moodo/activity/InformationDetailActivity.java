/*
 * Shows one news item's web page in a WebView under a header bar whose background fades from
 * transparent to opaque as the page scrolls, and lets the user share that item. initGetData must
 * fill informationBean before init runs; otherwise init loads nothing and the share button does
 * nothing. The ShareBean created in init is the same object the share click fills with the item's
 * fields before the dialog is shown.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.InformationBean;
import com.valmefen.moodo.bean.ShareBean;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.widget.CustomScrollView;

@SuppressLint("SetJavaScriptEnabled")
public class InformationDetailActivity extends BaseActivity {
	/**
	 * 资讯实体类
	 */
	private InformationBean informationBean;
	
	private WebView webDetail;
	
	protected ShareDialogUtil popupWindowUtil;
	
	private ImageView imgRight;
	private ImageView imgLeft;
	private CustomScrollView scrollview;
	private RelativeLayout viewRelTitle;
	private ShareBean shareBean;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_information_detail;
	}

	@Override
	protected void findViews() {
		viewRelTitle = (RelativeLayout) findViewById(R.id.view_header_title);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		webDetail = (WebView) findViewById(R.id.web_desc);
		scrollview = (CustomScrollView) findViewById(R.id.scrollview);
		// The header starts fully transparent, and the scroll listener raises its alpha from here.
		viewRelTitle.getBackground().setAlpha(0);
		scrollview.setInterceptTouch(false);
	}

	@Override
	protected void init() {
		shareBean = new ShareBean();
		// The dialog is built around this shareBean instance, which stays empty until the share
		// button copies the item's fields into it.
		popupWindowUtil = new ShareDialogUtil(this,shareBean,null,null);
		initWebView();
		if(informationBean != null && !TextUtils.isEmpty(informationBean.getUrl())){
			// The page loads only when an item with a non-empty URL arrived, and source=app is
			// appended to that URL.
			webDetail.loadUrl(informationBean.getUrl()+"?source=app");
		}
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The item arrives as a Serializable under the shared intent key. Without extras
			// informationBean stays null, the page stays blank and sharing is skipped.
			informationBean = (InformationBean)bundle.getSerializable(getString(R.string.intent_key_serializable));
		}
	}

	@Override
	protected void widgetListener() {
		
		scrollview.setOnScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
			
			@Override
			public void onChange(int l, int t, int oldl, int oldt) {
				// 120dp converted to pixels is the scroll distance over which the header fades in.
				int headContentHeight = ScreenUtil.dip2px(InformationDetailActivity.this, 120);
				// 标题栏背景随滚动距离逐渐变为不透明
				if(t < headContentHeight){
					// Alpha is scaled linearly with integer division. For example, a height of 360
					// px and t of 180 give 180*255/360 = 127. From t equal to the height onward,
					// the else branch holds alpha at 255.
					int alpha = t * 255 / headContentHeight;
					
					viewRelTitle.getBackground().setAlpha(alpha);
				}else{
					viewRelTitle.getBackground().setAlpha(255);
				}
			}
		});
		
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.finish(InformationDetailActivity.this);
			}
		});
		
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shareBean != null && informationBean != null){
					shareBean.setPhotoUrl(informationBean.getCoverImage());
					shareBean.setTitle(informationBean.getTitle());
					shareBean.setTextContent(informationBean.getDescription());
					shareBean.setContentUrl(informationBean.getUrl());
					// The content id is left empty, and the fixed type string tags this as an
					// information share.
					shareBean.setContentId("");
					shareBean.setContentType("information_share");
					popupWindowUtil.show(shareBean,Gravity.BOTTOM);
				}
			}
		});
	}
	
	private void initWebView() {
		WebSettings webSettings = webDetail.getSettings();
		// Wide viewport together with overview mode fits the page width to the screen. JavaScript
		// is enabled for the loaded page.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	}

}

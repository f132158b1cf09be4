/*
 * Shows a web page whose URL and title come from the intent extras, with JavaScript enabled and
 * the page fitted to the screen width. Links stay inside this WebView, and the back key closes the
 * screen directly.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmefen.moodo.R;
import com.valmefen.moodo.widget.TitleView;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	private TitleView viewTitle;
	private WebView webViewAbout;
	/**
	 * Used only when the intent carries no extras; when extras are present, the value from the
	 * intent replaces it.
	 */
	private String url = "www.baidu.com";
	private String title;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_webview;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		webViewAbout = (WebView) findViewById(R.id.webview_html);
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString(getString(R.string.intent_key_url));
			title = bundle.getString(getString(R.string.intent_key_title));
		}
	}

	@Override
	protected void init() {
		viewTitle.setTitle(title);
		webViewAbout.loadUrl(url);
		initWebView();
		webViewAbout.setWebViewClient(new WebViewClient() {

			// Loads every clicked link in the same view and returns true, so no external browser
			// is opened.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 配置WebView显示参数，按屏幕大小调整字号
	 */
	private void initWebView() {
		WebSettings webSettings = webViewAbout.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		
		// Picks the smaller text size when the scaled density is low or the screen is narrow, with
		// width in inches taken as widthPixels over xdpi. For example, 720 px at 320 xdpi is 2.25
		// inches, which is below 2.4, so the text size becomes SMALLER.
		float scale = getResources().getDisplayMetrics().scaledDensity;
		float density = getResources().getDisplayMetrics().xdpi;
		float sizeWidth = getResources().getDisplayMetrics().widthPixels;
		if(scale < 2.0 || sizeWidth/density < 2.4) {
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		} else {
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity instead of stepping back through the page history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Shows the connection-help web page, picked by the system language added to the end of its
 * address.
 */
package com.valmefen.moodo.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmefen.moodo.R;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.widget.TitleView;

/**
 * 设备联网帮助: the connection-help page in the system language, shown as WebViewActivity shows a url.
 */
public class HelpActivity extends BaseActivity {

	private TitleView viewTitle;
	private WebView webView;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_webview;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		webView = (WebView) findViewById(R.id.webview_html);
	}

	@Override
	protected void initGetData() {
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_device_connect));
		// With a WebViewClient set, links open inside this WebView rather than in a separate
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// The system language picks the page here, not the app language that the base screens
		// apply.
		webView.loadUrl("http://203.0.113.10:805/common/show_page/connection-help-" + SystemUtil.getSystemLanguage());
	}
}

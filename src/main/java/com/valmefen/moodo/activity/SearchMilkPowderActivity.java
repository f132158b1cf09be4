/*
 * Entry screen for a milk powder search, offering both a text search and a code scan. The search
 * button opens SearchMilkResultActivity with request code 101 and passes the text; the scan icon
 * opens CaptureActivity with request code 102. When either screen returns RESULT_OK, this screen
 * finishes too, so the user goes straight back to the screen that opened the search. The button
 * text turns grey while the field is empty.
 */
package com.valmefen.moodo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;
import com.zxing.activity.CaptureActivity;

public class SearchMilkPowderActivity extends BaseActivity {

	private TitleView viewTitle;
	/**扫描图标*/
	private ImageView imgScan;
	/**搜索内容*/
	private EditText etContent;
	/**搜索*/
	private Button btnSearch;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_search_milk_powder;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		imgScan = (ImageView) findViewById(R.id.img_scan);
		etContent = (EditText) findViewById(R.id.et_search_content);
		btnSearch = (Button) findViewById(R.id.btn_search);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_select_milk_powder));
	}

	@Override
	protected void initGetData() {
		
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		/**扫描图标*/
		imgScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 102 is one of the two codes onActivityResult checks.
				IntentUtil.gotoActivityForResult(SearchMilkPowderActivity.this, CaptureActivity.class, 102);
			}
		});
		/**搜索*/
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search=etContent.getText().toString();
				// Empty input only shows a toast and does not navigate.
				if(TextUtils.isEmpty(search)){
					ToastUtil.showToast(SearchMilkPowderActivity.this, getString(R.string.error_search_content_empty), Gravity.CENTER, 0, 0, 0);
					return;
				}
				Bundle bundle=new Bundle();
				// SearchMilkResultActivity reads the search text back under this same key.
				bundle.putString(getString(R.string.intent_key_content), search);
				IntentUtil.gotoActivityForResult(SearchMilkPowderActivity.this, SearchMilkResultActivity.class, bundle, 101);
			}
		});
		/**搜索内容*/
		etContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field itself rather than s. An empty field gives the 50% color of the
				// font, and any text gives the full color.
				if(TextUtils.isEmpty(etContent.getText())){
					btnSearch.setTextColor(getResources().getColor(R.color.font_333333_50));
				}else{
					btnSearch.setTextColor(getResources().getColor(R.color.font_333333));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as RESULT_CANCELED after a back press, keeps this screen open for
		// another search.
		if((requestCode == 102 || requestCode == 101) && resultCode == RESULT_OK){
			IntentUtil.finish(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

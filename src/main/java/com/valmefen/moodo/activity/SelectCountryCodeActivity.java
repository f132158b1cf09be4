/*
 * Country code picker. It loads the countries from the local database through DataBaseExecutor,
 * sorts them with CountryNameSortUtil, and shows a filtered copy of that list. The search box
 * filters by substring on the Chinese name, the pinyin and the head pinyin. The letter index
 * scrolls to the row that adapter.map_IsHead gives for the touched letter. Tapping a row returns
 * the chosen CountryBean in the launching intent with RESULT_OK.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.adapter.SelectCountryCodeAdapter;
import com.valmefen.moodo.bean.CountryBean;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.db.DataBaseExecutor;
import com.valmefen.moodo.executor.db.DataBaseResponse;
import com.valmefen.moodo.executor.db.DataBaseTask;
import com.valmefen.moodo.interf.OnTouchLetterIndex;
import com.valmefen.moodo.sort.CountryNameSortUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.view.LetterIndexView;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 国家编号选择页
 */
@SuppressLint("DefaultLocale")
public class SelectCountryCodeActivity extends BaseActivity {

	private TitleView view_Title;
	private ListView listView;
	/**
	 * The full sorted list that every search filters from; the database result replaces it once
	 * loaded.
	 */
	private ArrayList<CountryBean> list_AllCountry=null; // 所有国家
	/**
	 * The list the adapter shows; click positions index this list, not list_AllCountry.
	 */
	private ArrayList<CountryBean> list_SearchCountry=null; // 搜索结果国家
	private SelectCountryCodeAdapter<CountryBean> adapter;
	private EditText edit_Search;
	private LetterIndexView view_LetterIndex; // 字母表
	private TextView txt_Letter; // 字母

	@Override
	protected int getContentViewId() {
		return R.layout.activity_select_country_code;
	}

	@Override
	protected void findViews() {
		view_Title = (TitleView) findViewById(R.id.view_title);
		listView = (ListView) findViewById(R.id.activity_country_listview);
		edit_Search = (EditText) findViewById(R.id.edit_search);
		view_LetterIndex = (LetterIndexView) findViewById(R.id.view_LetterIndexView);
		txt_Letter = (TextView) findViewById(R.id.activity_country_txt_letter);
	}

	@Override
	protected void init() {
		view_Title.setTitle(getString(R.string.hint_area_code_is_empty));
		list_AllCountry = new ArrayList<CountryBean>();
		list_SearchCountry = new ArrayList<CountryBean>();
		adapter = new SelectCountryCodeAdapter<CountryBean>(this, list_SearchCountry);
		listView.setAdapter(adapter);
		// Runs as an asynchronous database task; the rows appear once onExecuteSuccess fills the
		// lists.
		getCountryList();
	}

	@Override
	protected void initGetData() {

	}

	@Override
	protected void widgetListener() {
		view_Title.setLeftBtnImg(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view_Title.showInput(false);
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The launching intent is reused as the result, with the chosen bean stored under
				// intent_key_data.
				Intent data = getIntent();
				data.putExtra(getString(R.string.intent_key_data), list_SearchCountry.get(position));
				setResult(RESULT_OK, data);
				IntentUtil.finish(SelectCountryCodeActivity.this);
			}
		});
		edit_Search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				list_SearchCountry.clear();
				// The query is trimmed and upper-cased. Since indexOf is case-sensitive, Latin
				// letters match only where the pinyin fields hold upper-case letters.
				String search = edit_Search.getText().toString().trim()
						.toUpperCase();
				// A blank query restores the full list.
				if (TextUtils.isEmpty(search)) {
					list_SearchCountry.addAll(list_AllCountry);
				} else {
					for (int i = 0; i < list_AllCountry.size(); i++) {
						CountryBean bean = list_AllCountry.get(i);
						// A country is kept when the query occurs anywhere in one of the checked
						// fields; for example, "ZG" matches a head pinyin of "ZG".
						if (bean.getCountryNameZh().indexOf(search) != -1 ||
								bean.getCountryNameZh().indexOf(search) != -1 || 
								bean.getPinyin().indexOf(search) != -1||
								bean.getHeadPinyin().indexOf(search) != -1
									) {
							list_SearchCountry.add(bean);
						}
					}
				}
				// The adapter's head data is rebuilt for each new filtered list before the
				// refresh, because the letter index reads adapter.map_IsHead.
				adapter.initHead();
				adapter.notifyDataSetChanged();
			}
		});
		setLetterIndexView();
	}

	/**
	 * 处理字母触摸
	 */
	public void setLetterIndexView() {
		view_LetterIndex.setVisibility(View.VISIBLE);
		view_LetterIndex.init(new OnTouchLetterIndex() {

			@Override
			public void touchLetterWhich(String letter) {
				// The letter overlay shows while a letter is touched, and touchFinish hides it.
				txt_Letter.setVisibility(View.VISIBLE);
				if (letter != null) {
					txt_Letter.setText(letter);
					// "!" jumps to the top. Any other letter jumps to its entry in map_IsHead, and
					// a letter with no entry leaves the list where it is.
					if (letter.equals("!")) {
						listView.setSelection(0);
					} else {
						if (adapter.map_IsHead.containsKey(letter)) {
							listView.setSelection(adapter.map_IsHead.get(letter));
						}
					}
				}
			}

			@Override
			public void touchFinish() {
				txt_Letter.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 获取国家列表
	 */
	private void getCountryList() {
		DataBaseExecutor.addTask(new DataBaseTask(this,getString(R.string.process_handle_wait),true) {
			
			@Override
			public DataBaseResponse executeOper() {
				// The database query runs inside executeOper, and its list becomes the response
				// object.
				return makeResponse(true, "", new DataBaseUtil().getCountryList());
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onExecuteSuccess(DataBaseResponse response) {
				list_AllCountry = (ArrayList<CountryBean>) response.getObject();
				// The full list is sorted once here, so every filtered copy keeps this order.
				Collections.sort(list_AllCountry, new CountryNameSortUtil());
				list_SearchCountry.clear();
				list_SearchCountry.addAll(list_AllCountry);
				adapter.notifyDataSetChanged(list_SearchCountry);
			}
			
			@Override
			public void onExecuteFail(DataBaseResponse response) {
				
			}
		});
	
	}

}

/*
 * Collects one piece of milk-powder feedback and sends it to the server with a remark and an
 * optional contact. When the screen is opened with a MilkDataBean that has a name, its brand,
 * series and segments are shown and become the milk info, and a remark is required. Otherwise the
 * user types the milk data freely, and that text becomes the milk info. checkValid reads every
 * field into the activity's string fields, and submitMilkData sends those values, so validation
 * must run first.
 */
package com.valmefen.moodo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.MilkDataBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;

public class MilkDataFeedbackActivity extends BaseActivity implements View.OnClickListener {
	private TitleView viewTitle;
	private EditText etMilkData;
	private EditText etRemark;
	private EditText etContact;
	private TextView txtBrand;
	private TextView txtSeries;
	private TextView txtSegments;
	/**
	 * Set only from the intent's serializable extra; its name decides which of the two modes the
	 * screen uses.
	 */
	private MilkDataBean milkDataBean;
	private String milkData;
	private String milkInfo;
	private String brand;
	private String series;
	private String segments;
	private String remark;
	private String contact;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_milk_data_feedback;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		
		txtBrand = (TextView) findViewById(R.id.txt_brand);
		txtSeries = (TextView) findViewById(R.id.txt_serise);
		txtSegments = (TextView) findViewById(R.id.txt_segments);
		
		etMilkData = (EditText) findViewById(R.id.et_milk_data);
		etRemark = (EditText) findViewById(R.id.et_remark);
		etContact = (EditText) findViewById(R.id.et_contact);
		
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_milk_powder_feedback_title));
		
		// Fills the labels only in the prefilled mode; in the free-text mode they stay as the
		// layout defines them.
		if (milkDataBean != null && !TextUtils.isEmpty(milkDataBean.getName())) {
			txtBrand.setText(milkDataBean.getName());
			txtSeries.setText(milkDataBean.getSeries());
			txtSegments.setText(milkDataBean.getSegments());
		}
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			milkDataBean = (MilkDataBean) bundle.getSerializable(getString(R.string.intent_key_serializable));
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		viewTitle.setRightBtnTxt(getString(R.string.submit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkValid()) {
					submitMilkData();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	private boolean checkValid() {
		brand = txtBrand.getText().toString();
		series = txtSeries.getText().toString();
		segments = txtSegments.getText().toString();
		remark = etRemark.getText().toString();
		milkData = etMilkData.getText().toString();
		contact = etContact.getText().toString();
		// Prefilled mode: brand, series, segments and remark must be non-empty, and the milk-data
		// field must be empty, or a hint is shown and nothing is sent. The contact is never
		// checked.
		if (milkDataBean != null && !TextUtils.isEmpty(milkDataBean.getName())) {
			if (TextUtils.isEmpty(brand)) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, getString(R.string.hint_milk_powder_feedback_brand));
				return false;
			} else if (TextUtils.isEmpty(series)) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, getString(R.string.hint_milk_powder_feedback_series));
				return false;
			} else if (TextUtils.isEmpty(segments)) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, getString(R.string.hint_milk_powder_feedback_segments));
				return false;
			} else if (!TextUtils.isEmpty(milkData)) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, getString(R.string.hint_error_milk_powder_data));
				return false;
			} else if (TextUtils.isEmpty(remark)) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, getString(R.string.hint_milk_powder_feedback_remark));
				return false;
			}
			// Joined with "+", so brand X, series Y and segments Z give "X+Y+Z".
			milkInfo = brand + "+" + series + "+" + segments;
		} else {
			// Free-text mode only needs the milk data; remark and contact may be empty.
			if (TextUtils.isEmpty(milkData)) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, getString(R.string.hint_input_milk_powder_data));
				return false;
			}
			milkInfo = milkData;
		}
		return true;
	}

	private void submitMilkData() {
		RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				// Sent with the fixed type "milk" and the values captured by the last checkValid
				// call.
				return new MineBiz().submitFeedBack(remark, "milk", contact, milkInfo);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, result.getInfo(), Gravity.CENTER, 0, 0, 0);
				// After success the milk data is cleared only in free-text mode; the prefilled
				// labels are kept, while remark and contact are always emptied.
				if (milkDataBean == null || TextUtils.isEmpty(milkDataBean.getName())) {
					etMilkData.setText("");
				}
				etRemark.setText("");
				etContact.setText("");
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(MilkDataFeedbackActivity.this, result.getInfo());
			}

		});
	}
}

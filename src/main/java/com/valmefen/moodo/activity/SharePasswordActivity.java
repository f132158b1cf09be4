/*
 * Lets the user guard a timeline share with a question and an answer, then opens the share dialog
 * for the link the server returns. The questions load from a string array into a ListView that
 * opens and closes on tap; picking one stores it in question and hides the list. Both the picker
 * and the answer field call checkDatas, which gates the share button. share sends the baby id,
 * question and answer in one task, and the url in a successful reply becomes the ShareBean's
 * content link.
 */
package com.valmefen.moodo.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.PasswordQuestionAdapter;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.ShareBean;
import com.valmefen.moodo.biz.MomentBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 私密分享时间轴: a question is picked and its answer typed; the timeline link they guard is then
 * shared as BabyFragment shares the public one.
 */
public class SharePasswordActivity extends BaseActivity {

	private TitleView viewTitle;
	private View viewSelectQuestion;
	private TextView txtSelectQuestion;
	private ListView lvQuestion;
	private EditText etAnswer;
	/**
	 * Row texts in the order the list shows them, so a click position indexes it directly.
	 */
	private ArrayList<String> questions;
	/**
	 * Empty until a row is picked, which keeps sharing disabled.
	 */
	private String question = "";

	@Override
	protected int getContentViewId() {
		return R.layout.activity_share_password;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		viewSelectQuestion = findViewById(R.id.view_select_question);
		txtSelectQuestion = (TextView) findViewById(R.id.txt_select_question);
		lvQuestion = (ListView) findViewById(R.id.list_view);
		etAnswer = (EditText) findViewById(R.id.et_answer);
	}

	@Override
	protected void initGetData() {
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		viewTitle.setRightBtnTxt(getString(R.string.share), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewTitle.showInput(false);
				share();
			}
		});
		viewSelectQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same row opens and closes the question list.
				lvQuestion.setVisibility(lvQuestion.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				question = questions.get(position);
				txtSelectQuestion.setText(question);
				lvQuestion.setVisibility(View.GONE);
				checkDatas();
			}
		});
		etAnswer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rechecked on every keystroke, so clearing the answer disables sharing again.
				checkDatas();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_share_password_title));
		questions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.share_password_question)));
		lvQuestion.setAdapter(new PasswordQuestionAdapter<String>(this, questions));
		// Runs once at start so the button begins disabled.
		checkDatas();
	}

	/**
	 * Sharing needs both a question and an answer.
	 */
	private void checkDatas() {
		// TextUtils.isEmpty is true only for null or empty text, so an answer of spaces still
		// counts as given.
		boolean ready = !TextUtils.isEmpty(question) && !TextUtils.isEmpty(etAnswer.getText().toString());
		viewTitle.setRightBtnEnable(ready);
		viewTitle.setRightBtnTxtColor(getResources().getColor(ready ? R.color.font_272727 : R.color.font_272727_50));
	}

	private void share() {
		// The answer is read on the UI thread before the task starts; question is read from the
		// field inside the task.
		final String answer = etAnswer.getText().toString();
		RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().shareMomentAxis(TApplication.babyBean.getId(), question, answer);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				try {
					// The reply object is read as a JSON string; a missing "url" gives an empty
					// link, and a parse error is logged and no dialog opens.
					JSONObject jsonObject = new JSONObject(result.getObject().toString());
					ShareBean shareBean = new ShareBean();
					shareBean.setPhotoUrl(TApplication.babyBean.getAvatar());
					// The title is the signed-in user's nickname followed by the fixed share text.
					shareBean.setTitle(TApplication.userInfoBean.getNickname() + getString(R.string.activity_baby_moment_share_title));
					shareBean.setTextContent(getString(R.string.activity_baby_moment_share_content));
					shareBean.setContentUrl(jsonObject.optString("url", ""));
					shareBean.setContentId("");
					shareBean.setContentType("moment_share");
					new ShareDialogUtil(SharePasswordActivity.this, shareBean, null, null).show(shareBean, Gravity.BOTTOM);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(SharePasswordActivity.this, result.getInfo());
			}
		});
	}
}

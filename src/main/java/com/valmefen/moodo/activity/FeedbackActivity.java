/*
 * Collects feedback text plus optional contact details and submits them through a BaseTask queued
 * on RequestExecutor, with the title bar's right button acting as submit. The button starts
 * disabled and dimmed, and a text watcher on the content field turns it on only while that field
 * is non-empty. On success both fields are cleared and the server's info message is toasted; on
 * failure only the message is shown, so the typed text stays for another try.
 */
package com.valmefen.moodo.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;

/**
 * description: 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {

    private TitleView viewTitle;
    private EditText etContent;
    private EditText etContact;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        etContent = (EditText) findViewById(R.id.et_feedback);
        etContact = (EditText) findViewById(R.id.et_contact);
        // Submit starts disabled because the content field is empty on entry; from then on the
        // watcher below keeps the enabled state and colour in step with the content.
        viewTitle.setRightBtnEnable(false);
        viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727_50));
    }

    @Override
    protected void init() {
        viewTitle.setTitle(getString(R.string.activity_about_feedback));
    }

    @Override
    protected void initGetData() {

    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();
        viewTitle.setRightBtnTxt(getString(R.string.submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交反馈信息
                final String content = etContent.getText().toString();
                String contact = etContact.getText().toString();
                // Only the content field gates submission, so contact may be sent empty; neither
                // value is trimmed, so text that is only spaces counts as non-empty and is sent as
                // typed.
                submitFeedback(content, contact);
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty is true only for null or zero length, so a single space
                // already enables the button.
                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                    viewTitle.setRightBtnEnable(true);
                    viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727));
                } else {
                    viewTitle.setRightBtnEnable(false);
                    viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727_50));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 提交意见反馈内容
     */
    private void submitFeedback(final String content, final String contact) {
        RequestExecutor.addTask(new BaseTask(FeedbackActivity.this, getString(R.string.process_handle_wait), false) {

            @Override
            public ResponseBean sendRequest() {
                // The second and fourth arguments are fixed literals, identical for every
                // submission; only content and contact vary.
                return new MineBiz().submitFeedBack(content, "app", contact, "");
            }

            @Override
            public void onSuccess(ResponseBean result) {
                // Clearing the content fires onTextChanged with empty text, which disables and
                // dims the submit button again.
                etContent.setText("");
                etContact.setText("");
                ToastUtil.showToast(FeedbackActivity.this, result.getInfo());
            }

            @Override
            public void onFail(ResponseBean result) {
                // Nothing is cleared here, so the user can resend the same text.
                ToastUtil.showToast(FeedbackActivity.this, result.getInfo());
            }
        });
    }
}

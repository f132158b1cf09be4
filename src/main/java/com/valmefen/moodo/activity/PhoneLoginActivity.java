/*
 * Phone-number step of sign-in or registration. init starts a worker thread that finds the user's
 * country, and the handler turns it, or a fallback, into a "+code" prefix. The user can also pick
 * another code from SelectCountryCodeActivity. Tapping the code button checks the input and sends
 * a code request through RequestExecutor. On success, a RegisterBean carrying the number, the
 * prefix and any third-party login data from the intent extras goes to ValidateCodeActivity. When
 * that screen returns OK, this one closes too. The tail of the agreement text becomes a link to a
 * web page.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.CountryBean;
import com.valmefen.moodo.bean.RegisterBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.ProcessDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.PatternUtil;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomNoLineSpan;

/**
 * @des     手机号注册、登录
 */
@SuppressLint("HandlerLeak")
public class PhoneLoginActivity extends BaseActivity {
    /**
     * 国家代码
     **/
    private TextView txtAreaCode;
    /**
     * 手机号
     **/
    private EditText etPhone;
    /**
     * 用户协议
     **/
    private TextView txtAgreement;
    /**
     * Openid
     **/
    private String   openId;
    /**
     * 平台名
     **/
    private String   platName;
    /**
     * 信息
     **/
    private String   datas;
    /**
     * 国家
     **/
    private String   country;
    /**
     * 获取验证码按钮
     **/
    private TextView btnPhone;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void findViews() {
        txtAreaCode = (TextView) findViewById(R.id.txt_area_code);
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnPhone = (TextView) findViewById(R.id.txt_mobile);
        txtAgreement = (TextView) findViewById(R.id.txt_tip);
    }

    /**
     * thread is a field and a Thread can be started only once, so a second call to init would
     * throw IllegalThreadStateException.
     */
    @Override
    protected void init() {
        //获取国家
        thread.start();
        //设置协议点击事件
        txtAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        String str = txtAgreement.getText().toString();
        // The last nine characters of the agreement text become the link. For example, 20
        // characters gives the span 11 to 20. Text shorter than nine characters gives a negative
        // start, which setSpan rejects.
        int start = str.length() - 9;
        int end = str.length();
        SpannableString sp = new SpannableString(str);
        CustomNoLineSpan myNoLineSpan = new CustomNoLineSpan(str);
        // The url argument is ignored. The page address is built from a fixed prefix plus the
        // system language from SystemUtil.
        myNoLineSpan.setClick(new CustomNoLineSpan.LinkClick() {
            @Override
            public void processHyperLinkClick(String url) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.intent_key_title), getString(R.string.activity_register_statement));
                bundle.putString(getString(R.string.intent_key_url), "http://203.0.113.10:805/common/show_page/protocol-" + SystemUtil.getSystemLanguage());
                IntentUtil.gotoActivity(PhoneLoginActivity.this, WebViewActivity.class, bundle);
            }
        });
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link and colour spans.
        sp.setSpan(myNoLineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_fad74a)), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtAgreement.setText(sp);
    }

    /**
     * 获取国家
     */
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            //获取国家代码
            country = new MineBiz().getCountry(PhoneLoginActivity.this);
            // country is written on the worker thread and read by handler case 0 after the message
            // is sent. Null or empty sends case 1, the fallback.
            if (!TextUtils.isEmpty(country))
                handler.sendEmptyMessage(0);
            else
                handler.sendEmptyMessage(1);
        }
    });

    /**
     * Third-party login identity, if any. Without extras these fields stay null and are copied as
     * null into the RegisterBean.
     */
    @Override
    protected void initGetData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openId = bundle.getString(getString(R.string.intent_key_id));
            platName = bundle.getString(getString(R.string.intent_key_name));
            datas = bundle.getString(getString(R.string.intent_key_data));
        }
    }

    @Override
    protected void widgetListener() {
        btnPhone.setOnClickListener(listener);
        txtAreaCode.setOnClickListener(listener);
    }

    /**
     * Every message first dismisses the shared progress dialog. Case 0 looks up the detected
     * country in the local database. Case 1 uses the area code stored on the user, or else a fixed
     * default country name.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProcessDialogUtil.dismissDialog();
            switch (msg.what) {
                case 0:
                    CountryBean bean = new DataBaseUtil().getCountry(country);
                    // The "+" becomes part of the text that validateCode later joins with the
                    // number.
                    txtAreaCode.setText("+" + bean.getCountryCode());
                    break;
                case 1:
                    if (!TextUtils.isEmpty(TApplication.getUserInfoBean().getCountryAreaCode())) {
                        CountryBean countryBean = new DataBaseUtil().
                            getCountry(TApplication.getUserInfoBean().getCountryAreaCode());
                        txtAreaCode.setText("+" + countryBean.getCountryCode());
                    } else {
                        CountryBean countryBean = new DataBaseUtil().getCountry("中国");
                        txtAreaCode.setText("+" + countryBean.getCountryCode());
                    }
                    break;
            }
        };
    };

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_mobile:
                    validateCode();
                    break;
                case R.id.txt_area_code:
                    IntentUtil.gotoActivityForResult(PhoneLoginActivity.this, SelectCountryCodeActivity.class,
                        REQUEST_COUNTRY_CODE);
                    break;
            }
        }
    };

    /**
     * Spaces are stripped before checking, so "123 456" is checked as "123456". The area code is
     * checked before the number, so an empty code is reported first.
     */
    private void validateCode() {
        String account = etPhone.getText().toString().replace(" ", "");
        final String areaCode = txtAreaCode.getText().toString();
        if (TextUtils.isEmpty(areaCode)) {
            ToastUtil.showToast(this, getString(R.string.hint_area_code_is_empty));
            return;
        }
        if (TextUtils.isEmpty(account) || !PatternUtil.isValidMobilePhone(account)) {
            ToastUtil.showToast(this, getString(R.string.hint_please_input_phone));
            return;
        }
        // 获取验证码
        getValidateCode(areaCode, account);
    }

    /**
     * 获取验证码
     */
    private void getValidateCode(final String areaCode, final String account) {
        BaseTask task = new BaseTask(this, getString(R.string.process_handle_wait), false) {
            @Override
            public ResponseBean sendRequest() {
                // The full text of the code view is joined with the digits. For example, "+86" and
                // "123456" give "+86123456".
                return new MineBiz().getCode(areaCode + account);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                Bundle bundle = new Bundle();
                RegisterBean bean = new RegisterBean();
                bean.setOpenId(openId);
                bean.setDatas(datas);
                bean.setPlatName(platName);
                bean.setAccount(account);
                bean.setAreaCode(areaCode);
                bundle.putSerializable(getString(R.string.intent_key_serializable), bean);
                IntentUtil.gotoActivityForResult(PhoneLoginActivity.this, ValidateCodeActivity.class, bundle, REQUEST_VALIDATE_CODE);
            }

            @Override
            public void onFail(ResponseBean response) {
                ToastUtil.showToast(PhoneLoginActivity.this, response.getInfo());
            }
        };
        RequestExecutor.addTask(task);
    }

    /**
     * These request codes tell the two results apart in onActivityResult.
     */
    private static final int REQUEST_COUNTRY_CODE   = 103;
    private static final int REQUEST_VALIDATE_CODE  = 14;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked CountryBean comes back under intent_key_data. A null intent leaves the code
        // unchanged.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                CountryBean bean = (CountryBean) data.getSerializableExtra(getString(R.string.intent_key_data));
                txtAreaCode.setText("+" + bean.getCountryCode());
            }
        } else if (requestCode == REQUEST_VALIDATE_CODE && resultCode == RESULT_OK) {
            // A finished validation step ends this step too.
            IntentUtil.finish(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

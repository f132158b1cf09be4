/*
 * Shows the about screen: the app version, a feedback entry, a share sheet and a logout button. It
 * fills the BaseActivity hooks for the layout, the views, setup and listeners. Setup builds the
 * logout confirmation popup, and the logout button only shows it. Confirming runs logout, which
 * queues the request on RequestExecutor. When the result passes BaseBiz.checkSuccess, logout
 * clears the external cache, local login data, the Wi-Fi SDK session and the cached user, then
 * opens the login screen.
 */
package com.valmefen.moodo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnotra.wifisdk.JMGWifiSDK;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.ShareBean;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.database.DataCleanManager;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.UserInfoUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TitleView viewTitle;
    private TextView txtVersion;
    private View viewFeedback, viewShare;
    private CustomPopupWindow dialog;
    private Button btnLogout;
    
    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        
        txtVersion = (TextView) findViewById(R.id.txt_version);
        viewFeedback = findViewById(R.id.view_feedback);
        viewShare = findViewById(R.id.view_share);
        btnLogout = (Button) findViewById(R.id.btn_logout);
    }

    @Override
    protected void init() {
        viewTitle.setTitle(getString(R.string.fragment_settings_about));
        txtVersion.setText(String.format(getString(R.string.activity_about_version), SystemUtil.getCurrentVersionName()));
        
        // The popup is built once here, and every later tap on the logout button reuses this same
        // instance.
        initLogoutDialog(this);
    }

    @Override
    protected void initGetData() {

    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();
        viewFeedback.setOnClickListener(this);
        viewShare.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_feedback:
                IntentUtil.gotoActivity(this, FeedbackActivity.class);
                break;
            case R.id.view_share:
                // The share payload uses fixed title, text, image and link values, and its content
                // id and type are empty strings.
                ShareBean shareBean = new ShareBean();
                shareBean.setPhotoUrl("http://www.sample-brand.example/skins/images/logo_en.png");
                shareBean.setTextContent("BaseActivity");
                shareBean.setTitle("BaseActivity");
                shareBean.setContentUrl("www.baidu.com");
                shareBean.setContentId("");
                shareBean.setContentType("");

                String[] nameItems = getResources().getStringArray(
                        R.array.share_types);
                // These icons go to ShareDialogUtil alongside the share_types names. If a share
                // target is added or removed, both arrays need changing together.
                Integer[] resItems = { R.drawable.share_wechat,
                        R.drawable.share_wechatmoments,
                        R.drawable.share_sina, R.drawable.share_qq };
                ShareDialogUtil shareDialog = new ShareDialogUtil(this, shareBean, nameItems,
                        resItems);
                shareDialog.show(shareBean, Gravity.BOTTOM);
                break;
            case R.id.btn_logout:
                // If the popup is already up, it is hidden first, so showPopupWindowNew opens it
                // fresh anchored at the logout button.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
    
                dialog.showPopupWindowNew(btnLogout);
                break;
            default:
                break;
        }
    }
    
    private void initLogoutDialog(Context context){
        View viewContent = View
                .inflate(context, R.layout.view_logout_dialog, null);
        TextView txtCancel = (TextView) viewContent.findViewById(R.id.txt_cancel);
        TextView txtEnter = (TextView) viewContent.findViewById(R.id.txt_confirm);
        txtEnter.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The request is only queued here. Its result arrives later through the task
                // callbacks, after the popup has already been hidden.
                logout();
                dialog.dismiss();
            }
        });
    
        txtCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    
        dialog = new CustomPopupWindow(context, viewContent);
    }
    
    protected void logout() {
        RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_handle_wait), true) {
    
            @Override
            public ResponseBean sendRequest() {
                // The token is read straight from the static userInfoBean field, not through
                // getUserInfoBean, so no database reload happens here.
                return new MineBiz().loginOut(TApplication.userInfoBean.getUser_token());
            }
    
            @Override
            public void onSuccess(ResponseBean result) {
                // The server message is shown whether or not the result passes checkSuccess.
                ToastUtil.showToast(AboutActivity.this, result.getInfo());
                // Local cleanup runs only when the check passes, in this order: external cache,
                // stored login, the SDK session, then the cached user. Setting the user to null
                // makes the next getUserInfoBean call read it from the database again.
                if (BaseBiz.checkSuccess(result)) {
                    DataCleanManager.cleanExternalCache(AboutActivity.this);// 清除sd卡存储
                    UserInfoUtil.logout();// 清除本地存储
                    JMGWifiSDK.getInstance().userLogout();
                    TApplication.setUserInfoBean(null);// 清除用户信息缓存数据
                    // 跳转登录
                    Bundle bundle = new Bundle();
                    // LoginActivity receives true under the intent_key_type key in the bundle.
                    bundle.putBoolean(getString(R.string.intent_key_type), true);
                    IntentUtil.gotoActivityToTopAndFinish(AboutActivity.this, LoginActivity.class, bundle);
                }
            }
    
            @Override
            public void onFail(ResponseBean result) {
                // On failure only the server message is shown, and no local data is cleared.
                ToastUtil.showToast(AboutActivity.this, result.getInfo());
            }
        });
    }

}

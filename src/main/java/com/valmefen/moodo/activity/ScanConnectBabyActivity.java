/*
 * Shows a QR image for sharing the baby held in TApplication.babyBean, with the baby's nickname in
 * the title. A RequestTask fetches the QR data from BabyBiz. It can also supply a cached copy
 * stored in a preferences file named by the baby id, under the request path as key. Fresh and
 * cached responses both go through setValue, which reads a "url" field and loads that image into
 * the view.
 */
package com.valmefen.moodo.activity;

import android.text.TextUtils;
import android.widget.ImageView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.executor.RequestTask;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.TitleView;

import org.json.JSONObject;

/**
 * @des     扫码添加好友页面
 */
public class ScanConnectBabyActivity extends BaseActivity {

    private TitleView viewTitle;
    private ImageView imgScan;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_scan_connect_baby;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        imgScan = (ImageView) findViewById(R.id.img_scan);
    }

    /**
     * Both the title and the request read TApplication.babyBean, so it has to be set before this
     * screen opens.
     */
    @Override
    protected void init() {
        viewTitle.setTitle(String.format(getString(R.string.activity_scan_connect_baby_title),
            TApplication.babyBean.getNickName()));

        getBabyScan();
    }

    @Override
    protected void initGetData() {

    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();
    }

    /**
     * 扫码添加
     */
    private void getBabyScan() {
        // Success and cache callbacks share setValue, so the image shows from either source.
        RequestTask task = new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new BabyBiz().getBabyQr(TApplication.babyBean.getId());
            }

            @Override
            public void onSuccess(ResponseBean response) {
                setValue(response.getObject());
            }

            @Override
            public void onFail(ResponseBean response) {
                ToastUtil.showToast(ScanConnectBabyActivity.this, response.getInfo());
            }

            @Override
            public void onRequestCache(ResponseBean response) {
                setValue(response.getObject());
            }

            @Override
            public ResponseBean getRequestCache() {
                // A missing cache entry yields the empty default, which is what loadObjectCache
                // then receives.
                String data = PreferencesUtil.getSpUtil(TApplication.babyBean.getId(), MODE_PRIVATE).
                    getSPValue("/api/baby/share_qr", "");
                return loadObjectCache(data);
            }
        };
        RequestExecutor.addTask(task);
    }

    /**
     * 显示二维码
     */
    private void setValue(Object object) {
        // optString returns "" when "url" is absent, which leads to the failure toast. Bad JSON,
        // or a null object, is caught and only logged, so no toast appears then.
        try {
            JSONObject obj = new JSONObject(object.toString());
            String url = obj.optString("url", "");
            if (!TextUtils.isEmpty(url)) {
                AsyncImageSetter.setImage(this, url, imgScan);
            } else {
                ToastUtil.showToast(this, getString(R.string.qr_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

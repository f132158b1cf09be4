/*
 * Guide screen that offers two ways to add a baby: one button opens the baby creation screen, and
 * the other opens the scanner screen with a scan-baby flag in its extras.
 */
package com.valmefen.moodo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valmefen.moodo.R;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.widget.TitleView;
import com.zxing.activity.CaptureActivity;

/**
 * 添加宝宝的引导页
 */
public class AddBabyGuideActivity extends BaseActivity {

    private TitleView viewTitle;
    private Button btnAdd,btnConnect;

    @Override
    protected int getContentViewId() {
        return R.layout.view_add_baby;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        btnAdd = (Button)findViewById(R.id.btn_add);
        btnConnect = (Button)findViewById(R.id.btn_connect);
    }

    /**
     * No incoming extras are read, so this screen behaves the same however it is launched.
     */
    @Override
    protected void initGetData() {

    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();

        btnAdd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                IntentUtil.gotoActivity(AddBabyGuideActivity.this,AddBabyActivity.class);
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The key is a string resource, so CaptureActivity must read the flag under the
                // same resource name to see true here.
                bundle.putBoolean(getString(R.string.intent_key_scan_baby), true);
                IntentUtil.gotoActivity(AddBabyGuideActivity.this, CaptureActivity.class, bundle);
            }
        });

    }

    @Override
    protected void init() {
        // The title is set in init, which BaseActivity calls after findViews, so viewTitle is
        // already bound at this point.
        viewTitle.setTitle(getString(R.string.activity_baby_title));
    }

}

/*
 * Record screen with four tabs (milk, water, height and weight) that keeps a RadioGroup and a
 * locked pager in step. initGetData reads an optional start page from the launching intent.
 * BaseActivity calls it before init, so initViewPager can use that page when it builds the four
 * fragments in VIEW_* order. A radio click moves the pager to the matching page, and a page
 * selection checks the matching radio button.
 */
package com.valmefen.moodo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.valmefen.moodo.R;
import com.valmefen.moodo.adapter.FragmentAdapter;
import com.valmefen.moodo.fragment.growing.HeightRecordFragment;
import com.valmefen.moodo.fragment.growing.MilkRecordFragment;
import com.valmefen.moodo.fragment.growing.WaterRecordFragment;
import com.valmefen.moodo.fragment.growing.WeightRecordFragment;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.widget.CustomViewPager4ScrollView;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝成长数据
 */
public class BabyGrowingDataActivity extends BaseFragmentActivity {
    /**
     * Page indexes. They must match the order in which initViewPager adds fragments to
     * fragmentlist, because a pager position is an index into that list.
     */
    public static final int VIEW_MILK = 0;
    public static final int VIEW_WATER = 1;
    public static final int VIEW_HEIGHT = 2;
    public static final int VIEW_WEIGHT = 3;
    private TitleView viewTitle;
    private RadioGroup radioGroup;
    private CustomViewPager4ScrollView viewPager;
    private List<Fragment> fragmentlist = new ArrayList<Fragment>();
    //fragment
    private MilkRecordFragment milkFragment;
    private WaterRecordFragment waterFragment;
    private HeightRecordFragment heightFragment;
    private WeightRecordFragment weightFragment;
    /**
     * -1 means no start page was passed, and initViewPager then falls back to VIEW_MILK.
     */
    private int currentView = -1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_baby_growing_data;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_data);
        viewPager = (CustomViewPager4ScrollView) findViewById(R.id.view_pager);

        viewTitle.setBgColor(getResources().getColor(R.color.bg_white_98), getResources().getColor(R.color.font_black));
        // The pager is locked before its adapter is set, and page changes on this screen come from
        // setCurrentItem calls in the radio listener and initViewPager.
        viewPager.setLock(true);
    }

    @Override
    protected void init() {
        viewTitle.setTitle(getString(R.string.activity_baby_growing_data_title));

        initViewPager();
    }

    @Override
    protected void initGetData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key gives -1, the same result as having no extras. A value outside 0..3
            // matches no case in initViewPager's switch, so no radio button is checked for it.
            currentView = bundle.getInt(getString(R.string.intent_key_position), -1);
        }
    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg(R.mipmap.icon_back_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.finish(BabyGrowingDataActivity.this);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each of the four radio ids maps to exactly one page, and any other id leaves the
                // page unchanged.
                switch (checkedId){
                    case R.id.radio_btn_milk:
                        viewPager.setCurrentItem(VIEW_MILK);
                        break;
                    case R.id.radio_btn_water:
                        viewPager.setCurrentItem(VIEW_WATER);
                        break;
                    case R.id.radio_btn_height:
                        viewPager.setCurrentItem(VIEW_HEIGHT);
                        break;
                    case R.id.radio_btn_weight:
                        viewPager.setCurrentItem(VIEW_WEIGHT);
                        break;
                }
                // checkedId is already the checked button, and RadioGroup.check returns early for
                // the current id, so this call does not fire the listener again.
                radioGroup.check(checkedId);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // This mirrors the radio listener. Checking a button here fires onCheckedChanged,
                // which then calls setCurrentItem with the page that is already shown.
                switch (position) {
                    case VIEW_MILK:
                        radioGroup.check(R.id.radio_btn_milk);
                        break;
                    case VIEW_WATER:
                        radioGroup.check(R.id.radio_btn_water);
                        break;
                    case VIEW_HEIGHT:
                        radioGroup.check(R.id.radio_btn_height);
                        break;
                    case VIEW_WEIGHT:
                        radioGroup.check(R.id.radio_btn_weight);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        milkFragment = new MilkRecordFragment();
        waterFragment = new WaterRecordFragment();
        heightFragment = new HeightRecordFragment();
        weightFragment = new WeightRecordFragment();

        fragmentlist.add(milkFragment);
        fragmentlist.add(waterFragment);
        fragmentlist.add(heightFragment);
        fragmentlist.add(weightFragment);

        // The adapter receives the list in VIEW_* order, so position 2 shows heightFragment and
        // position 3 shows weightFragment.
        viewPager.setAdapter(new FragmentAdapter(
                getSupportFragmentManager(), fragmentlist));
        // For example, a launch with position 3 opens the weight page and checks radio_btn_weight,
        // and a launch with no extras opens the milk page. widgetListener has already run, so each
        // check call here also fires onCheckedChanged, which selects the same page again.
        if(currentView == -1){
            viewPager.setCurrentItem(VIEW_MILK);
            radioGroup.check(R.id.radio_btn_milk);
        }else{
            viewPager.setCurrentItem(currentView);
            switch (currentView){
                case VIEW_MILK:
                    radioGroup.check(R.id.radio_btn_milk);
                    break;
                case VIEW_WATER:
                    radioGroup.check(R.id.radio_btn_water);
                    break;
                case VIEW_HEIGHT:
                    radioGroup.check(R.id.radio_btn_height);
                    break;
                case VIEW_WEIGHT:
                    radioGroup.check(R.id.radio_btn_weight);
                    break;
            }
        }
    }
}

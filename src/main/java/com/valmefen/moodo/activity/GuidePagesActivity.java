/*
 * Shows five full-screen welcome images in a pager, each ImageView tagged with its index so the
 * page listener can look up the view for a position. When the last page is selected, tapping it
 * opens the login screen and finishes, and a three-second delayed post does the same unless a tap
 * came first. Each page selection and onDestroy clear the handler's pending posts, so swiping away
 * from the last page cancels the automatic jump and no delayed launch fires after destruction.
 */
package com.valmefen.moodo.activity;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.adapter.ViewPagerAdapter;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.widget.CustomViewPager4ScrollView;

import java.util.ArrayList;

/**
 * description: 引导页页面
 */
public class GuidePagesActivity extends BaseActivity {
    private CustomViewPager4ScrollView viewPager;
    /**
     * Array order is page order; its length sets both the page count and the last-page test in
     * onPageSelected.
     */
    private int[] resId = new int[]{R.mipmap.welcome_01, R.mipmap.welcome_02, R.mipmap.welcome_03, R.mipmap.welcome_04, R.mipmap.welcome_05};
    /**
     * Set by a tap on the last page and read by the delayed runnable, so a tap within three
     * seconds prevents a second navigation to login.
     */
    private boolean isClick = false;
    private Handler handler = new Handler();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guide_pages;
    }

    @Override
    protected void findViews() {
        viewPager = (CustomViewPager4ScrollView) findViewById(R.id.view_pager);

    }

    @Override
    protected void init() {
        ArrayList<View> imageViews = new ArrayList<View>();
        for (int i = 0; i < resId.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(resId[i]);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            // The Integer tag equals the position later passed to onPageSelected, which lets
            // findViewWithTag(position) return this same view.
            imageView.setTag(i);
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new ViewPagerAdapter(imageViews));
    }

    @Override
    protected void initGetData() {

    }

    @Override
    protected void widgetListener() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change drops a jump still pending from an earlier visit to the last page.
                handler.removeCallbacksAndMessages(null);
                // With five images only position 4 matches, since 4 + 1 == 5.
                if ((position + 1) == resId.length) {
                    View view = viewPager.findViewWithTag(position);
                    // Each new selection of the last page sets a fresh listener on the same view,
                    // replacing the earlier one.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClick = true;
                            IntentUtil.gotoActivityAndFinish(GuidePagesActivity.this, LoginActivity.class);
                        }
                    });
                    // Runs 3000 ms later unless a later page change or onDestroy removes it first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isClick == false) {
                                IntentUtil.gotoActivityAndFinish(GuidePagesActivity.this, LoginActivity.class);
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops a pending jump so it cannot start login after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}

/*
 * Lists the user's babies in two groups by the permission the server reports. Babies marked
 * "create" go into a swipe list whose one swipe action deletes the baby. Babies marked "link" go
 * into a second list whose container is shown only when that list is not empty. Data is reloaded
 * through BabyBiz in onResume, so the lists refresh each time the screen comes to the front. A
 * delete goes through a confirm popup and then a background request. On success the baby is
 * removed locally, and if it was the app-wide current baby, TApplication switches to the first
 * remaining own baby or to null.
 */
package com.valmefen.moodo.activity;

import android.view.View;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.BabyListAdapter;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.AutoSizeListView;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;
import com.valmefen.moodo.widget.swipemenu.SwipeMenu;
import com.valmefen.moodo.widget.swipemenu.SwipeMenuCreator;
import com.valmefen.moodo.widget.swipemenu.SwipeMenuItem;
import com.valmefen.moodo.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;

/**
 * 宝宝列表
 */
public class BabyListActivity extends BaseActivity {

    private TitleView viewTitle;
    private SwipeMenuListView lvMyBaby;
    private AutoSizeListView lvConnectedBaby;
    /**
     * The container is hidden in findViews and is shown only after a load returns at least one
     * linked baby.
     */
    public View viewConnectedBaby;
    /**
     * Both adapters use BabyListAdapter and differ in the third constructor argument, which is
     * false for own babies and true for linked ones.
     */
    private BabyListAdapter<BabyBean> myBabyAdapter, connectedBabyAdapter;
    private ArrayList<BabyBean> myBabyBeans, connectedBabyBeans;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_baby_list;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        lvMyBaby = (SwipeMenuListView) findViewById(R.id.list_my_baby);
        viewConnectedBaby = findViewById(R.id.view_connected_baby);
        lvConnectedBaby = (AutoSizeListView) findViewById(R.id.list_connected_baby);

        viewConnectedBaby.setVisibility(View.GONE);
    }

    @Override
    protected void initGetData() {

    }

    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();
        lvMyBaby.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes myBabyBeans, which must stay in the same order as the adapter's
                // data. Both are refreshed together after every load and every delete.
                final BabyBean bean = myBabyBeans.get(position);
                // Index 0 is the only menu item, the delete item added by the creator in init, so
                // other indexes do nothing.
                switch (index) {
                    case 0:
                        showDeleteBaby(bean);
                        break;
                }
            }
        });
    }

    @Override
    protected void init() {
        viewTitle.setTitle(getString(R.string.activity_change_my_baby));

        myBabyBeans = new ArrayList<BabyBean>();
        connectedBabyBeans = new ArrayList<BabyBean>();
        myBabyAdapter = new BabyListAdapter<BabyBean>(this, myBabyBeans, false);
        lvMyBaby.setAdapter(myBabyAdapter);

        connectedBabyAdapter = new BabyListAdapter<BabyBean>(this, connectedBabyBeans, true);
        lvConnectedBaby.setAdapter(connectedBabyAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Worked example: with scaledDensity 3.0, widthPixels 1080 and xdpi 400, the width
                // is 1080/400 = 2.7, which is at least 2.4, so the 6sp size is used. With
                // scaledDensity 1.5 the 12sp size is used whatever the width.
                float fontScale = getResources().getDisplayMetrics().scaledDensity;
                float xdpi = getResources().getDisplayMetrics().xdpi;
                float widthPixels = getResources().getDisplayMetrics().widthPixels;
                float fontSize;
                if (fontScale >= 2 && (widthPixels / xdpi) >= 2.4) {
                    fontSize = ScreenUtil.sp2px(BabyListActivity.this, 6);
                } else {
                    fontSize = ScreenUtil.sp2px(BabyListActivity.this, 12);
                }

                SwipeMenuItem deleteItem = new SwipeMenuItem(BabyListActivity.this);
                deleteItem.setBackground(getResources().getColor(R.color.bg_red));
                // The item is 90dp wide, and its title size is given in pixels after the sp
                // conversion above.
                deleteItem.setWidth(ScreenUtil.dip2px(BabyListActivity.this, 90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleColor(getResources().getColor(R.color.font_white));
                deleteItem.setTitleSize((int) fontSize);
                menu.addMenuItem(deleteItem);
            }
        };
        lvMyBaby.setMenuCreator(creator);
    }

    @Override
    public void onResume() {
        // The list reloads on every return to this screen, and the loading task is queued before
        // super.onResume runs.
        getbabyList();
        super.onResume();
    }

    private void getbabyList() {
        RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_loading_wait), true) {

            @Override
            public ResponseBean sendRequest() {
                return new BabyBiz().getBabyList();
            }

            @Override
            public void onSuccess(ResponseBean result) {
                // Both lists are cleared before sorting, so a reload replaces the old data instead
                // of appending to it. A null or empty result leaves both lists empty, and any bean
                // whose permission is neither "create" nor "link" is dropped.
                ArrayList<BabyBean> temp = (ArrayList<BabyBean>) result.getObject();
                myBabyBeans.clear();
                connectedBabyBeans.clear();
                if (temp != null && temp.size() > 0) {
                    for (BabyBean babyBean : temp) {
                        if ("create".equals(babyBean.getPermission())) {
                            myBabyBeans.add(babyBean);
                        } else if ("link".equals(babyBean.getPermission())) {
                            connectedBabyBeans.add(babyBean);
                        }
                    }
                }
                myBabyAdapter.notifyDataSetChanged(myBabyBeans);

                // init always allocates connectedBabyBeans, so in practice the size check alone
                // decides whether the container is visible.
                if (connectedBabyBeans != null && connectedBabyBeans.size() > 0) {
                    viewConnectedBaby.setVisibility(View.VISIBLE);
                } else {
                    viewConnectedBaby.setVisibility(View.GONE);
                }

                connectedBabyAdapter.notifyDataSetChanged(connectedBabyBeans);

            }

            @Override
            public void onFail(ResponseBean result) {
                ToastUtil.showToast(BabyListActivity.this, result.getInfo());
            }
        });
    }

    private void showDeleteBaby(final BabyBean bean) {
        // The logout dialog layout is reused, with its message and confirm label replaced by the
        // delete texts.
        View view = View.inflate(this, R.layout.view_logout_dialog, null);
        TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
        TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txtConfirm = (TextView) view.findViewById(R.id.txt_confirm);
        txtContent.setText(getString(R.string.delete_baby_content_dialog));
        txtConfirm.setText(getString(R.string.delete_baby_btn_dialog));
        txtConfirm.setTextColor(getResources().getColor(R.color.font_blue));

        final CustomPopupWindow popupWindow = new CustomPopupWindow(this, view);
        popupWindow.showPopupWindowNew(view);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the request starts, so a failed delete only shows a
                // toast and leaves the list as it was.
                popupWindow.dismiss();
                deleteBaby(bean);
            }
        });
    }

    private void deleteBaby(final BabyBean bean) {
        RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_handle_wait), false) {

            @Override
            public ResponseBean sendRequest() {
                return new BabyBiz().deleteBaby(bean.getId());
            }

            @Override
            public void onSuccess(ResponseBean result) {
                ToastUtil.showToast(BabyListActivity.this, result.getInfo());
                // remove matches the same bean instance that was taken from myBabyBeans at the
                // clicked position.
                myBabyBeans.remove(bean);
                myBabyAdapter.notifyDataSetChanged(myBabyBeans);
                // Worked example: if the current baby b2 is deleted and the own list is now [b1,
                // b3], the current baby becomes b1. If the own list is empty, it becomes null.
                // Deleting any other baby leaves TApplication's current baby unchanged.
                if (TApplication.babyBean != null && bean.getId().equals(TApplication.babyBean.getId())) {
                    if(myBabyBeans != null && myBabyBeans.size() > 0){
                        TApplication.setBabyBean(myBabyBeans.get(0));
                    }else{
                        TApplication.setBabyBean(null);
                    }
                }
            }

            @Override
            public void onFail(ResponseBean result) {
                ToastUtil.showToast(BabyListActivity.this, result.getInfo());
            }
        });
    }

}

/*
 * Shows a list of image paths or URLs in a swipeable, zoomable pager, loading each one with Glide
 * into a PhotoView. Extras from the launching intent supply the list, the start index and a flag
 * choosing one of two modes. With the flag set, the title shows "n/total", the bottom bar is
 * hidden and the current image can be deleted; the trimmed list goes back as the result on back
 * press or when the last image is removed. Otherwise a "more" button offers to save the current
 * image: a worker thread fetches the original file through Glide, copies it into the photos folder
 * and reports the outcome as a toast through the handler. The indicator is a row of dots for up to
 * nine images, an "n/total" text above nine, and nothing for exactly one.
 */
package com.valmefen.moodo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.ViewPagerAdapter;
import com.valmefen.moodo.configs.ConfigFile;
import com.valmefen.moodo.utils.FileUtil;
import com.valmefen.moodo.utils.HandlerUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.ImageBrowseViewpager;
import com.valmefen.moodo.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;

/**
 * description: 图片浏览界面
 */
@SuppressLint("HandlerLeak")
public class ImageBrowseActivity extends BaseActivity {

    private TitleView titleview;
    private ImageBrowseViewpager viewPager;
    private ImageView imgMore;
    private LinearLayout viewDot;
    private CustomPopupWindow popupWindow;
    private ArrayList<View> views = new ArrayList<View>();
    private TextView viewDisplayNum;
    /**
     * Upper limit for showing dots; with more images than this the text counter is used instead.
     */
    private int displayNum = 9;
    private View viewBottom;
    /**
     * Index of the page to show, taken from the intent and changed by delete; onPageSelected's
     * parameter shadows it, so swiping does not update this field.
     */
    private int position = 0;
    /**
     * When true, the screen works in delete mode and returns the edited list as its result.
     */
    private boolean isSendMomentPhoto;
    private ArrayList<String> imgPath = new ArrayList<String>();


    /**
     * Codes 10 (success) and 11 (failure) both toast the text in msg.obj; saveImage posts here
     * from its worker thread so the toast is shown on the main thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    ToastUtil.showToast(ImageBrowseActivity.this, msg.obj.toString());
                    break;
                case 11:
                    ToastUtil.showToast(ImageBrowseActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_image_browse;
    }

    @Override
    protected void findViews() {
        titleview = (TitleView) findViewById(R.id.title_view);
        viewPager = (ImageBrowseViewpager) findViewById(R.id.view_pager);
        imgMore = (ImageView) findViewById(R.id.img_more);
        viewDot = (LinearLayout) findViewById(R.id.view_dot);
        viewDisplayNum = (TextView) findViewById(R.id.view_displaynum);
        viewBottom = findViewById(R.id.view_bottom);
    }

    @Override
    public void initGetData() {
        //获取intent传递的数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imgPath = bundle.getStringArrayList(getString(R.string.intent_key_data));
            position = bundle.getInt(getString(R.string.intent_key_position));
            isSendMomentPhoto = bundle.getBoolean(getString(R.string.intent_key_boolean), false);
        }
    }

    @Override
    protected void init() {
        initViewPage(imgPath);
        if (isSendMomentPhoto) {
            // For example, starting at index 2 of five images gives the title "3/5".
            titleview.setTitle((position + 1) + "/" + imgPath.size());
            viewBottom.setVisibility(View.GONE);
        } else {
            titleview.setTitle(getString(R.string.activity_image_browse));
        }
    }

    private void initViewPage(ArrayList<String> imgPath) {
        // Clearing dots and pages first lets this method run again after a delete and rebuild
        // everything from the shortened list.
        viewDot.removeAllViews();
        if (views != null) {
            views.clear();
            viewPager.removeAllViews();
        }
        // One PhotoView and one dot are added per path, so dot i always matches page i.
        for (int i = 0; i < imgPath.size(); i++) {
            PhotoView photoView = new PhotoView(this);
            Glide.with(this).load(imgPath.get(i)).crossFade().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
            views.add(photoView);
            View view = new View(this);
            view.setBackgroundResource(R.drawable.selector_point_white_blue_bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(this, 5), ScreenUtil.dip2px(this, 5));
            lp.leftMargin = ScreenUtil.dip2px(TApplication.context, 4);
            view.setLayoutParams(lp);
            // All dots start disabled; the one enabled later marks the current page through the
            // selector background.
            view.setEnabled(false);
            viewDot.addView(view);
        }

        // Worked cases: one image shows no indicator; twelve images starting at index 3 show the
        // text "4/12"; five images show five dots with the dot at the start index enabled.
        if (views.size() == 1 || views.size() > displayNum) {
            viewDot.setVisibility(View.GONE);
            viewDisplayNum.setVisibility(View.GONE);
            if (views.size() > displayNum) {
                viewDisplayNum.setVisibility(View.VISIBLE);
                viewDisplayNum.setText((position + 1) + "/" + views.size());
            }
        } else {
            viewDisplayNum.setVisibility(View.GONE);
            // Guards against a start index past the end of the list before touching a dot.
            if (position < viewDot.getChildCount()) {
                viewDot.getChildAt(position).setEnabled(true);
            }
        }

        viewPager.setAdapter(new ViewPagerAdapter(views));
        // The current item is set after the adapter so the page exists; an offscreen limit of 2
        // keeps two pages on each side loaded.
        viewPager.setCurrentItem(position);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setEnabled(true);
    }

    @Override
    protected void widgetListener() {

        if (isSendMomentPhoto) {
            titleview.setLeftBtnImg(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launching intent is reused as the result, so the caller reads the edited
                    // list under the same key it sent.
                    Intent data = getIntent();
                    data.putStringArrayListExtra(getString(R.string.intent_key_data), imgPath);
                    setResult(RESULT_OK, data);
                    IntentUtil.finish(ImageBrowseActivity.this);
                }
            });
            titleview.setRightBtnTxt(getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelete();
                }
            });
        } else {
            titleview.setLeftBtnImg();
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSavePhoto();
                }
            });
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets zoom on every page so an image that was zoomed comes back at normal
                // scale.
                for (int i = 0; i < views.size(); i++) {
                    //复原
                    ((PhotoView) views.get(i)).setScale(1);
                }
                // Uses the page index passed in, not the field of the same name.
                if (views.size() > displayNum) {
                    viewDisplayNum.setText((position + 1) + "/" + views.size());
                } else {
                    if (position < viewDot.getChildCount()) {
                        for (int i = 0; i < viewDot.getChildCount(); i++) {
                            if (i == position) {
                                viewDot.getChildAt(i).setEnabled(true);
                            } else {
                                viewDot.getChildAt(i).setEnabled(false);
                            }
                        }
                    }

                    // The title is updated only in the dot branch, so with more than nine images
                    // the title keeps its earlier value while swiping.
                    if (isSendMomentPhoto) {
                        titleview.setTitle((position + 1) + "/" + imgPath.size());
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 显示删除图片选择框
     */
    private void showDelete() {
        // Reuses the photo picker popup layout: the first button becomes a grey caption and the
        // second the delete action.
        View view = View.inflate(this, R.layout.view_select_pic_popu, null);
        Button btnTitle = (Button) view.findViewById(R.id.item_btn_select_photo);
        Button btnDelete = (Button) view.findViewById(R.id.item_btn_take_photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_btn_cancel);
        btnTitle.setText(getString(R.string.activity_post_time_delete_photo));
        btnDelete.setText(getString(R.string.delete));
        btnTitle.setTextColor(getResources().getColor(R.color.font_gray));
        btnDelete.setTextColor(getResources().getColor(R.color.font_333333));
        btnCancel.setTextColor(getResources().getColor(R.color.font_333333));
        popupWindow = new CustomPopupWindow(this, view);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index to delete is read from the pager at tap time, since the field is not
                // kept up to date by swipes.
                position = viewPager.getCurrentItem();
                imgPath.remove(position);
                if (imgPath != null && imgPath.size() > 0) {
                    // After removal, an index equal to the new size means the last item was
                    // deleted, so step back one; e.g. three images at index 2 leaves size 2,
                    // position 1 and title "2/2".
                    if (viewPager.getCurrentItem() >= imgPath.size()) {
                        position = position - 1;
                        if (position == 0) {
                            titleview.setTitle("1/" + imgPath.size());
                        } else {
                            titleview.setTitle((position + 1) + "/" + imgPath.size());
                        }
                    } else {
                        // For example, deleting index 0 of three images leaves the index at 0 and
                        // gives the title "1/2".
                        titleview.setTitle((viewPager.getCurrentItem() + 1) + "/" + imgPath.size());
                    }
                    // Rebuilds pages and dots so the pager opens at the adjusted position.
                    initViewPage(imgPath);
                } else {
                    // With no images left, an empty list is returned and the screen closes.
                    imgPath = new ArrayList<String>();
                    Intent data = getIntent();
                    data.putStringArrayListExtra(getString(R.string.intent_key_data), imgPath);
                    setResult(RESULT_OK, data);
                    IntentUtil.finish(ImageBrowseActivity.this);

                }
                // Dismissed in both branches, including after the finish call.
                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showPopupWindowNew(view, Gravity.BOTTOM);
    }

    /**
     * 显示存图片选择框
     */
    private void showSavePhoto() {
        View view = View.inflate(this, R.layout.view_select_pic_popu, null);
        // The save action reuses the first slot of the popup layout, and the second button is
        // hidden.
        Button btnSave = (Button) view.findViewById(R.id.item_btn_select_photo);
        Button btnhint = (Button) view.findViewById(R.id.item_btn_take_photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_btn_cancel);
        btnSave.setText(getString(R.string.save_photo));
        btnhint.setVisibility(View.GONE);
        btnSave.setTextColor(getResources().getColor(R.color.font_333333));
        popupWindow = new CustomPopupWindow(this, view);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bounds check so the current page still maps to a path in the list.
                if (viewPager.getCurrentItem() < imgPath.size()) {
                    String frompath = imgPath.get(viewPager.getCurrentItem());
                    saveImage(frompath, ConfigFile.PATH_PHOTOS, 1);
                }
                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showPopupWindowNew(view, Gravity.BOTTOM);
    }


    /**
     * 保存图片
     */
    protected void saveImage(final String frompath, final String homepath, final int type) {
        // Runs on its own thread because future.get blocks until Glide has the file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FutureTarget<File> future = Glide.with(ImageBrowseActivity.this).load(frompath).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                File fromFile = null;
                try {
                    // On interruption or load failure fromFile stays null and the code falls
                    // through to the not-found message.
                    fromFile = future.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                if (fromFile != null && fromFile.exists() && fromFile.isFile() && fromFile.length() > 0) {
                    // Keeps the downloaded file's base name but swaps its last extension for the
                    // one on the source path; homepath is joined directly, so it must end with a
                    // path separator.
                    String topath = homepath + fromFile.getName()
                            .replaceAll("\\.[\\w]*$", frompath.substring(frompath.lastIndexOf(".")));
                    File toFile = new File(topath);
                    boolean success = FileUtil.copyFile(fromFile, toFile);
                    if (success) {
                        String format = getString(R.string.hint_save_image_success);
                        // The success message is formatted with the path the copy was written to.
                        String hint = String.format(format, toFile.getPath());
                        HandlerUtil.sendMessage(handler, 10, hint);
                    } else {
                        // Either a failed copy or a missing downloaded file goes through code 11,
                        // each with its own message.
                        HandlerUtil.sendMessage(handler, 11, getString(R.string.hint_save_image_faild));
                    }
                } else {
                    HandlerUtil.sendMessage(handler, 11, getString(R.string.hint_save_image_not_found));
                }

            }
        }).start();
    }

}

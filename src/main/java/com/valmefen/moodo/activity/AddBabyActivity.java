/*
 * Creates a baby record or edits an existing one, covering name, portrait, birthday, sex and the
 * relation to the baby. The intent extras choose the mode, and in edit mode the form is filled
 * from the bean passed in. Each form change calls updateRightBtnEnable, which keeps the submit
 * button disabled until all required values are present. Submitting first uploads a newly picked
 * portrait, then calls addBaby or updateBaby, and their results update the cached baby in
 * TApplication. A portrait is chosen in the image selector, then cropped, matched by request codes
 * 10 and 12.
 */
package com.valmefen.moodo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ClipPictureBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UploadFileBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.configs.ConfigFile;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.multiimageselector.MultiImageSelector;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.utils.imageutils.ImageOpera;
import com.valmefen.moodo.widget.CustomPopupWindow;
import com.valmefen.moodo.widget.TitleView;
import com.valmefen.moodo.widget.wheel.CustomAccurateWheel;

import java.io.File;
import java.util.ArrayList;

/**
 * 新增或修改宝宝
 */
public class AddBabyActivity extends BaseActivity {
    
    private TitleView viewTitle;
    private ImageView imgPortrait;
    private EditText etName;
    private TextView txtBirthday;
    private View viewBirthday;
    private RadioGroup radiogroupSex, radiogroupRelation;
    private CustomPopupWindow datePopWindow;
    private LoadingDialogUtil dialog;
    
    /**
     * Holds the local file of the cropped portrait and stays empty until a crop returns. In edit
     * mode, an empty value means the existing avatar is kept.
     */
    private String path = "";
    /**
     * Set from the extras in initGetData. When true, babyBean supplies the record id and the old
     * avatar.
     */
    private boolean isEdit = false;
    private BabyBean babyBean;
    /**
     * Set only by checkedListener: sex is "1" for male and "0" for female, and relations holds the
     * localized father or mother string. Both stay null until a radio button is picked.
     */
    private String sex, relations;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_baby;
    }

    @Override
    protected void findViews() {
        viewTitle = (TitleView) findViewById(R.id.view_title);
        
        imgPortrait = (ImageView) findViewById(R.id.img_portrait);
        etName = (EditText) findViewById(R.id.et_name);
        txtBirthday = (TextView) findViewById(R.id.txt_birthday);
        viewBirthday = findViewById(R.id.view_birthday);
        radiogroupSex = (RadioGroup) findViewById(R.id.radiogroup_sex);
        radiogroupRelation = (RadioGroup) findViewById(R.id.radiogroup_relation);
        
        // Submit starts disabled with the faded text color. Only updateRightBtnEnable turns it on.
        viewTitle.setRightBtnEnable(false);
        viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727_50));
    }

    @Override
    protected void init() {
        viewTitle.setTitle(getString(R.string.activity_add_baby_title));
        
        initDatePopupWindow();
        // Uses values that initGetData reads from the extras, so that hook must have run before
        // this one.
        if(isEdit && babyBean != null){
            initBaby();
        }
        
        dialog = new LoadingDialogUtil(this);
    }
    
    @Override
    protected void initGetData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEdit = bundle.getBoolean(getString(R.string.intent_key_boolean), false);
            babyBean = (BabyBean) bundle.getSerializable(getString(R.string.intent_key_serializable));
        }
    }
    
    /**
     * 初始化宝宝信息
     */
    private void initBaby() {
        // A bean without an id leaves the form blank, just as when adding a new baby.
        if (!TextUtils.isEmpty(babyBean.getId())) {
            AsyncImageSetter.setRoundImage(this, babyBean.getAvatar(), imgPortrait);
            etName.setText(babyBean.getNickName());
            txtBirthday.setText(babyBean.getBirthday());
            // Uses the same "1"/"0" codes that checkedListener stores. Any other value checks
            // neither button.
            if (babyBean.getSex().equals("1")) {
                radiogroupSex.check(R.id.radio_btn_male);
            } else if (babyBean.getSex().equals("0")) {
                radiogroupSex.check(R.id.radio_btn_female);
            }
            
            // The match is against the same localized strings that checkedListener stores. Any
            // other value checks neither button.
            if (babyBean.getRelations().equals(getString(R.string.activity_add_baby_father))) {
                radiogroupRelation.check(R.id.radio_btn_father);
            } else if (babyBean.getRelations().equals(getString(R.string.activity_add_baby_mother))) {
                radiogroupRelation.check(R.id.radio_btn_mother);
            }
        }
    }
    
    @Override
    protected void widgetListener() {
        viewTitle.setLeftBtnImg();
        viewTitle.setRightBtnTxt(getString(R.string.submit), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 提交
                final BabyBean addBaby = new BabyBean();
                // The bean is built fresh from the form. Its avatar starts as the local crop path
                // and is later replaced, either by the uploaded URL or, in edit mode without a new
                // picture, by the old avatar.
                addBaby.setNickName(etName.getText().toString());
                addBaby.setAvatar(path);
                addBaby.setBirthday(txtBirthday.getText().toString());// 格式“yyyy-MM-dd”
                addBaby.setSex(sex);
                addBaby.setRelations(relations);
                // The loading dialog stays up across the chained requests. It is dismissed only by
                // a failure callback or by the add or update success callback.
                dialog.showDialog(getString(R.string.process_handle_wait), true);
                if(isEdit){
                    addBaby.setId(babyBean.getId());
                    // Example: editing only the name leaves path empty, so the current avatar URL
                    // is reused and no upload runs.
                    if(TextUtils.isEmpty(path)){
                        addBaby.setAvatar(babyBean.getAvatar());
                        updateBaby(addBaby);
                    }else{
                        uploadFile(addBaby);
                    }
                    
                }else{
                    // Adding always goes through the upload. In add mode the button can only be
                    // enabled once a crop has set path.
                    uploadFile(addBaby);
                }
            }
        });
        
        viewBirthday.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                viewTitle.showInput(false);
                datePopWindow.showPopupWindowNew(v);
            }
        });
        
        imgPortrait.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                viewTitle.showInput(false);
                MultiImageSelector selector = MultiImageSelector.create(AddBabyActivity.this);
                selector.showCamera(true);
                selector.count(1);
                selector.single();
                // Request code 10 routes the chosen image back to onActivityResult. The selector
                // allows one image and offers the camera.
                selector.start(AddBabyActivity.this, 10);
            }
        });
        
        radiogroupSex.setOnCheckedChangeListener(checkedListener);
        radiogroupRelation.setOnCheckedChangeListener(checkedListener);
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightBtnEnable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    
    /**
     * One listener serves both radio groups and tells them apart by the checked button id.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_btn_male:
                    sex = "1";
                    break;
                case R.id.radio_btn_female:
                    sex = "0";
                    break;
                case R.id.radio_btn_mother:
                    relations = getString(R.string.activity_add_baby_mother);
                    break;
                case R.id.radio_btn_father:
                    relations = getString(R.string.activity_add_baby_father);
                    break;
            }
            
            updateRightBtnEnable();
        }
    };
    
    /**
     * 根据项目改变右上角提交按钮的颜色及点击状态
     */
    private void updateRightBtnEnable(){
        String avatar = "";
        // In edit mode the existing avatar counts as a portrait, so a new picture is optional. In
        // add mode avatar stays empty, so path must be set.
        if(isEdit && babyBean != null && !TextUtils.isEmpty(babyBean.getId())){
            avatar = babyBean.getAvatar();
        }
        // Example: in add mode with name, birthday, sex and relation all filled but no crop yet,
        // path is empty, so the button stays disabled with the faded color.
        if ((TextUtils.isEmpty(path) && TextUtils.isEmpty(avatar))
                || TextUtils.isEmpty(etName.getText().toString())
                || TextUtils.isEmpty(txtBirthday.getText().toString())
                || TextUtils.isEmpty(sex)
                || TextUtils.isEmpty(relations)) {
            viewTitle.setRightBtnEnable(false);
            viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727_50));
        } else {
            viewTitle.setRightBtnEnable(true);
            viewTitle.setRightBtnTxtColor(getResources().getColor(R.color.font_272727));
        }
    }
    
    /**
     * 获取头像地址
     * @param addBaby
     */
    private void uploadFile(final BabyBean addBaby) {
        RequestExecutor.addTask(new BaseTask() {
            
            @Override
            public ResponseBean sendRequest() {
                // Uploads the file named by the bean's avatar, which here is still the local crop
                // path. The other two arguments are an empty string and "no".
                return new MineBiz().upLoadFile(
                        addBaby.getAvatar(), "", "no");
            }
            
            @Override
            public void onSuccess(ResponseBean result) {
                // Parses the response object as UploadFileBean before reading the URL. The same
                // bean, now holding the remote URL, then goes on to add or update.
                BaseBean.setResponseObject(result, UploadFileBean.class);
                UploadFileBean bean = (UploadFileBean) result.getObject();
                addBaby.setAvatar(bean.getUrl());
                if (isEdit) {
                    updateBaby(addBaby);
                } else {
                    addBaby(addBaby);
                }
            }
            
            @Override
            public void onFail(ResponseBean result) {
                dialog.dismissDialog();
                ToastUtil.showToast(AddBabyActivity.this, result.getInfo());
            }
        });
    }
    
    /**
     * 增加宝宝
     */
    private void addBaby(final BabyBean addBaby) {
        RequestExecutor.addTask(new BaseTask() {
            
            @Override
            public ResponseBean sendRequest() {
                return new BabyBiz().addBaby(addBaby);
            }
            
            @Override
            public void onSuccess(ResponseBean result) {
                dialog.dismissDialog();
                BabyBean bean = (BabyBean) result.getObject();
                // If a current baby with an id is cached, it is replaced only when the returned id
                // matches. Otherwise the new baby becomes the current one and is also inserted
                // into the local database.
                if(TApplication.babyBean != null && !TextUtils.isEmpty(TApplication.babyBean.getId())){
                    if(TApplication.babyBean.getId().equals(bean.getId())){
                        TApplication.setBabyBean(bean);
                        TApplication.userInfoBean.setBabyBean(bean);
                    }
                }else{
                    TApplication.setBabyBean(bean);
                    new DataBaseUtil().insertBabyInfo(bean);
                }
                IntentUtil.finish(AddBabyActivity.this);
            }
            
            @Override
            public void onFail(ResponseBean result) {
                dialog.dismissDialog();
                ToastUtil.showToast(AddBabyActivity.this, result.getInfo());
            }
        });
    }
    
    /**
     * 修改宝宝信息
     */
    private void updateBaby(final BabyBean updateBaby) {
        RequestExecutor.addTask(new BaseTask() {
            
            @Override
            public ResponseBean sendRequest() {
                return new BabyBiz().updateBaby(updateBaby);
            }
            
            @Override
            public void onSuccess(ResponseBean result) {
                dialog.dismissDialog();
                BabyBean bean = (BabyBean) result.getObject();
                // Follows the same id rule as addBaby, but writes nothing to the local database.
                if (TApplication.babyBean != null && !TextUtils.isEmpty(TApplication.babyBean.getId())) {
                    if (TApplication.babyBean.getId().equals(bean.getId())) {
                        TApplication.setBabyBean(bean);
                        TApplication.userInfoBean.setBabyBean(bean);
                    }
                } else {
                    TApplication.setBabyBean(bean);
                    TApplication.userInfoBean.setBabyBean(bean);
                }
                
                // The broadcast is sent whether or not the cached baby was replaced.
                sendBroadcast(new Intent(BroadcastFilters.ACTION_GET_BABY_INFO));
                IntentUtil.finish(AddBabyActivity.this);
            }
            
            @Override
            public void onFail(ResponseBean result) {
                dialog.dismissDialog();
                ToastUtil.showToast(AddBabyActivity.this, result.getInfo());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 12 is the crop result. The image is read from the fixed temp path, not from the
        // intent, and path is set only if that file exists.
        if (requestCode == 12
                && resultCode == Activity.RESULT_OK) {
             File tempCropImg = new File(ConfigFile.PATH_IMAGE_TEMP);
             if (tempCropImg.exists()) {
                 path = ConfigFile.PATH_IMAGE_TEMP;
                 // The rounded bitmap is used only for the preview. The file that gets uploaded is
                 // the temp file at path.
                 Bitmap bitmap = ImageOpera.cutRound(
                         BitmapFactory.decodeFile(ConfigFile.PATH_IMAGE_TEMP), 10000);
                 imgPortrait.setImageBitmap(bitmap);
                 updateRightBtnEnable();
             }
        } else if (requestCode == 10
                && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                // Code 10 is the selector result. The first path in select_result goes to
                // cropping, and a null or empty list does nothing.
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    gotoCrop(mSelectPath.get(0));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void gotoCrop(String path) {
        Bundle bundle = new Bundle();
        ClipPictureBean clipPictureBean = new ClipPictureBean();
        clipPictureBean.setSrcPath(path);
        // Asks for a square 300 by 300 crop at a 1:1 aspect ratio. The result comes back under
        // code 12.
        clipPictureBean.setOutputX(300);
        clipPictureBean.setOutputY(300);
        clipPictureBean.setAspectX(1);
        clipPictureBean.setAspectY(1);
        bundle.putSerializable(getString(R.string.intent_key_serializable), clipPictureBean);
        IntentUtil.gotoActivityForResult(this, ClipPictureActivity.class, bundle,
                12);
    }
    
    private void initDatePopupWindow(){
        View viewContent = View.inflate(this, R.layout.view_check_date, null);
        final CustomAccurateWheel viewDate = (CustomAccurateWheel) viewContent.findViewById(R.id.view_date);
        // Hides the seconds, hours and minutes wheels so only a date can be picked.
        viewDate.view_secs.setVisibility(View.GONE);
        viewDate.view_hours.setVisibility(View.GONE);
        viewDate.view_mins.setVisibility(View.GONE);
        TextView txtCancel = (TextView) viewContent.findViewById(R.id.txt_cancel);
        TextView txtConfirm = (TextView) viewContent.findViewById(R.id.txt_confirm);
        View viewTransparent = viewContent.findViewById(R.id.view_transparent);
        datePopWindow = new CustomPopupWindow(this, viewContent);
        viewTransparent.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping outside the picker only hides it. A birthday already written by
                // onTimeChange stays as it is.
                if(datePopWindow != null){
                    datePopWindow.dismiss();
                }
            }
        });
        viewDate.setTimeChangeListener(new CustomAccurateWheel.TimeChangeListener() {

            @Override
            public void onTimeChange(String time) {
                // Every wheel move to a day not after today writes the birthday at once as
                // yyyy-MM-dd, so it changes before confirm is pressed; a future day waits for confirm.
                if (1 != DateUtil.compareTime(DateUtil.formatTime(viewDate.getCurrentTime(),
                        "yyyy-MM-dd HH:mm:ss"), DateUtil.getDate())) {
                    txtBirthday.setText(DateUtil
                            .formatTime(viewDate.getCurrentTime(),
                                    "yyyy-MM-dd"));
                    updateRightBtnEnable();
                }
            }
        });


        txtConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 开始时间不能大于当前时间
                if (1 == DateUtil.compareTime(
                        DateUtil.formatTime(viewDate.getCurrentTime(),
                                "yyyy-MM-dd HH:mm:ss"), DateUtil.getDate())) {
                    ToastUtil
                            .showToast(
                                    AddBabyActivity.this,
                                    getString(R.string.activity_add_baby_birthday_hint));
                    txtBirthday.setText(DateUtil
                            .getDate("yyyy-MM-dd"));
                } else {
                    txtBirthday.setText(DateUtil.formatTime(viewDate.getCurrentTime(),
                            "yyyy-MM-dd"));
                }
                // Rechecks the submit button, because this may be the first time the birthday text
                // is filled.
                updateRightBtnEnable();

                datePopWindow.dismiss();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only hides the popup and does not undo a birthday that onTimeChange has
                // already written.
                datePopWindow.dismiss();
            }
        });
    }
    
}

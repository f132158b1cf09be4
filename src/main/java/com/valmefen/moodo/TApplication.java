/*
 * Keeps app-wide state in static fields: the application context, the current user, the device
 * being controlled and the current baby. onCreate fills these first, then builds the database and
 * starts the Wi-Fi SDK. Other code reads the user and the baby through the getters, which reload
 * them from the local database when the field is null. setBabyBean also puts the same baby on the
 * user.
 */
package com.valmefen.moodo;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.database.DataBaseFields;
import com.valmefen.moodo.database.DataBaseManage;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.utils.AppCrashUtil;
import com.valmefen.moodo.utils.FileUtil;

public class TApplication extends Application {

    public static Context context = null;
    public static UserInfoBean userInfoBean = null;
    public static JMGWifiDevice controlDevice = null;// 正在控制的设备
    public static BabyBean babyBean = null;

    @Override
    public void onCreate() {
        // Runs before the beans and the database are set up, so the static context and the crash
        // handler are in place first. The activity name is passed on to AppCrashUtil.
        initData(getApplicationContext(), "WelcomeActivity");
        // Both beans start empty rather than null. The getters therefore go to the database only
        // after a setter has put null back, as logout does with setUserInfoBean(null).
        userInfoBean = new UserInfoBean();
        babyBean = new BabyBean();
        // 创建数据库
        DataBaseManage.createDataBase(DataBaseFields.DATA_BASE_NAME);
        DataBaseManage.createDataBaseUserInfo();
        DataBaseManage.createDataBaseCountry();
        
        JMGWifiSDK.getInstance().init(getApplicationContext());
        super.onCreate();
    }

    public static void initData(Context mContext, String activityName) {
        ShareSDK.initSDK(mContext);
        context = mContext;
        // 设置需要捕获的异常的回调 一旦发现异常将回调
        Thread.setDefaultUncaughtExceptionHandler(AppCrashUtil
                .getAppExceptionHandler(activityName));
        // 创建默认文件夹
        FileUtil.createAllFile();

    }

    public static UserInfoBean getUserInfoBean() {
        if (userInfoBean == null) {
            userInfoBean = new DataBaseUtil().getUserBean();
        }
        return userInfoBean;
    }

    public static void setUserInfoBean(UserInfoBean userInfoBean) {
        TApplication.userInfoBean = userInfoBean;
    }

    /**
     * Attaches the loaded baby to the user through getUserInfoBean, which reloads the user when
     * logout cleared the cache.
     */
    public static BabyBean getBabyBean() {
        if (babyBean == null) {
            babyBean = new DataBaseUtil().getBabyBean();
            getUserInfoBean().setBabyBean(babyBean);
        }
        return babyBean;
    }

    public static void setBabyBean(BabyBean babyBean) {
        TApplication.babyBean = babyBean;
        getUserInfoBean().setBabyBean(babyBean);
    }

}

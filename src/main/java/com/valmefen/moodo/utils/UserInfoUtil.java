/*
 * Manages the signed-in user's state. The profile bean is read and written through DataBaseUtil.
 * Credentials and login flags live in one SharedPreferences file, reached through the
 * PreferencesUtil singleton. Every key and the file name come from string resources through
 * TApplication.context.
 */
package com.valmefen.moodo.utils;

import android.content.Context;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.LoginBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.database.DataBaseUtil;

public class UserInfoUtil {

    public static UserInfoBean getUserInfo(){
        LogUtil.out("getuser info============>");
        // A new DataBaseUtil is created on each call and no result is cached, so every call reads
        // the database again.
        return new DataBaseUtil().getUserBean();
    }
    
    public static void saveUserInfo(UserInfoBean bean){
        new DataBaseUtil().insertUserInfo(bean);
    }
    
    /**
     * Only the two flags are cleared. Account, password, token, portrait and openId stay stored,
     * so getLoginBean still returns them after logout.
     */
    public static void logout(){
        // getSpUtil also repoints the shared PreferencesUtil store at the user info file, which
        // affects later instance calls made elsewhere.
        PreferencesUtil spUtil = PreferencesUtil.getSpUtil(TApplication.context.getString(R.string.spkey_file_userinfo), Context.MODE_PRIVATE);
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_isautologin), false);
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_islogin), false);
    }
    
    /**
     * check if the user is login in
     * @return if is login in
     */
    public static boolean isLogin(){
        PreferencesUtil spUtil = PreferencesUtil.getSpUtil(TApplication.context.getString(R.string.spkey_file_userinfo), Context.MODE_PRIVATE);
        return spUtil.getSPValue(TApplication.context.getString(R.string.spkey_value_islogin), false);
    }
    
    /**
     * Sets auto-login and logged-in to the same value; only logout clears them apart from here.
     */
    public static void setLoginStatus(boolean flag){
        PreferencesUtil spUtil = PreferencesUtil.getSpUtil(TApplication.context.getString(R.string.spkey_file_userinfo), Context.MODE_PRIVATE);
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_isautologin), flag);
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_islogin), flag);
    }
    
    /**
     * get the login info bean
     * @return loginbean that user used for login in
     */
    public static LoginBean getLoginBean(){
        // Absent keys come back as "" for strings and false for the auto-login flag.
        LoginBean bean = new LoginBean();
        PreferencesUtil spUtil = PreferencesUtil.getSpUtil(TApplication.context.getString(R.string.spkey_file_userinfo), Context.MODE_PRIVATE);
        String account = spUtil.getSPValue(TApplication.context.getString(R.string.spkey_value_account), "");
        String psw = spUtil.getSPValue(TApplication.context.getString(R.string.spkey_value_password), "");
        String portrait = spUtil.getSPValue(TApplication.context.getString(R.string.spkey_value_portrait), "");
        String openId = spUtil.getSPValue(TApplication.context.getString(R.string.spkey_value_openid), "");
        String userToken = spUtil.getSPValue(TApplication.context.getString(R.string.spkey_value_usertoken), "");
        boolean isAutoLogin = spUtil.getSPValue(TApplication.context.getString(R.string.spkey_value_isautologin), false);
        bean.setAccount(account);
        bean.setPassword(psw);
        bean.setPortrait(portrait);
        bean.setIsautologin(isAutoLogin);
        bean.setOpenId(openId);
        bean.setUserToken(userToken);
        return bean;
    }
    
    /**
     * save logininfo bean to sharedpreference
     * @param bean bean to be saved
     */
    public static void saveLoginInfo(LoginBean bean){
        // The auto-login flag is not written here; setLoginStatus and logout set it. A null field
        // passed to putString removes its key, so getLoginBean later reads "" for it.
        PreferencesUtil spUtil = PreferencesUtil.getSpUtil(TApplication.context.getString(R.string.spkey_file_userinfo), Context.MODE_PRIVATE);
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_account), bean.getAccount());
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_password), bean.getPassword());
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_portrait), bean.getPortrait());
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_usertoken), bean.getUserToken());
        spUtil.putSPValue(TApplication.context.getString(R.string.spkey_value_openid), bean.getOpenId());
    }
    
}

/*
 * Shows short messages: a CustomToast placed by gravity and x/y offsets with a caller-chosen
 * duration, or a standard Android Toast, short or long.
 */
package com.valmefen.moodo.utils;

import android.content.Context;
import android.widget.Toast;

import com.valmefen.moodo.widget.CustomToast;

public class ToastUtil {

    public static void showToast(Context context, String text, int gravity, int x, int y, int duration){
        CustomToast customToast = new CustomToast(context, gravity, x, y, duration);
        customToast.setShowMsg(text);
        customToast.show();
    }
    
    public static void showToast(Context mContext, String content) {  
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();  
    }  
    
    public static void showLongToast(Context mContext, String content) {  
        Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();  
    }  
    
}

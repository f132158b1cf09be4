/*
 * Stores and reads values in Android SharedPreferences in two ways. Instance methods act on one
 * file held in a static field. The singleton from getSpUtil repoints that field at the file named
 * in each call. Static overloads instead open the named file on every call and leave that field
 * alone. Every write goes through commit, and objects are saved as Java-serialized bytes kept as a
 * string made by HexBytesUtils.
 */
package com.valmefen.moodo.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valmefen.moodo.TApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferencesUtil {

    /**
     * Static, so all references to the singleton share it, and every getSpUtil call or direct
     * construction replaces it.
     */
    private static SharedPreferences sp;
    private static PreferencesUtil spUtil;
    
    
    /**
     * Public, so a direct `new` also repoints the shared store for the existing singleton.
     */
    public PreferencesUtil(String fileKey, int mode) {
        sp = TApplication.context.getSharedPreferences(fileKey, mode);
    }
    
    /**
     * The first call creates the instance; later calls keep it but switch the shared store. For
     * example, getSpUtil("a", m) then getSpUtil("b", m) leaves both returned references writing to
     * file "b".
     */
    public static PreferencesUtil getSpUtil(String fileKey, int mode){
        if(spUtil==null){
            spUtil = new PreferencesUtil(fileKey, mode);
        }
        else{
            sp = TApplication.context.getSharedPreferences(fileKey, mode);
        }
        return spUtil;
    }
    
    
    /**
     * The whole object graph must be Serializable, or a NotSerializableException (an IOException)
     * is printed and nothing is stored. A null object stores an empty string rather than removing
     * the key.
     */
    public void setObject(String key, Object obj) {
        try {
            if (obj != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(bos);
                os.writeObject(obj);
                String bytesToHexString = HexBytesUtils.bytesToHexString(bos.toByteArray());
                // commit writes synchronously before returning, so a following read sees the
                // value.
                sp.edit().putString(key, bytesToHexString).commit();
            } else {
                sp.edit().putString(key, "").commit();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the key is absent, when it holds the empty string written for a null
     * object, or when decoding or readObject throws, since every exception is caught and printed.
     */
    public Object getObject(String key) {
        Object o = null;
        try {
            if (sp.contains(key)) {
                String string = sp.getString(key, "");
                if (!TextUtils.isEmpty(string)) {
                    byte[] stringToBytes = HexBytesUtils.hexStringToByte(string);
                    ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
                    ObjectInputStream is = new ObjectInputStream(bis);
                    o = is.readObject();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
    
    
    /**
     * SharedPreferences reading a key with a type other than the one written throws
     * ClassCastException, so a key must keep the same type across these put and get overloads.
     */
    public void putSPValue(String valueKey, int value){
        sp.edit().putInt(valueKey, value).commit();
    }
    
    public void putSPValue(String valueKey, float value){
        sp.edit().putFloat(valueKey, value).commit();
    }
    
    public void putSPValue(String valueKey, String value){
        sp.edit().putString(valueKey, value).commit();
    }
    
    public void putSPValue(String valueKey, boolean value){
        sp.edit().putBoolean(valueKey, value).commit();
    }
    
    public void putSPValue(String valueKey, long value){
        sp.edit().putLong(valueKey, value).commit();
    }
    
    /**
     * The second argument is only the default, returned when the key is absent.
     */
    public int getSPValue(String valueKey, int value){
        return sp.getInt(valueKey, value);
    }
    
    public float getSPValue(String valueKey, float value){
        return sp.getFloat(valueKey, value);
    }
    
    public String getSPValue(String valueKey, String value){
        return sp.getString(valueKey, value);
    }
    
    public boolean getSPValue(String valueKey, boolean value){
        return sp.getBoolean(valueKey, value);
    }
    
    public long getSPValue(String valueKey, long value){
        return sp.getLong(valueKey, value);
    }
    
    /**
     * Removes every key, but only from the file the shared store currently points at.
     */
    public void clear(){
        sp.edit().clear().commit();
    }
    
    
    /**
     * Opens the named file on each call without touching the shared store, so the result does not
     * depend on earlier getSpUtil calls.
     */
    public static void putSPValue(String FileKey, int mode, String valueKey, int value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        sharedPreferences.edit().putInt(valueKey, value).commit();
    }
    
    public static void putSPValue(String FileKey, int mode, String valueKey, String value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        sharedPreferences.edit().putString(valueKey, value).commit();
    }
    
    public static void putSPValue(String FileKey, int mode, String valueKey, float value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        sharedPreferences.edit().putFloat(valueKey, value).commit();
    }
    
    public static void putSPValue(String FileKey, int mode, String valueKey, boolean value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        sharedPreferences.edit().putBoolean(valueKey, value).commit();
    }
    
    public static int getSPValue(String FileKey, int mode, String valueKey, int value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        return sharedPreferences.getInt(valueKey, value);
    }
    
    public static boolean getSPValue(String FileKey, int mode, String valueKey, boolean value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        return sharedPreferences.getBoolean(valueKey, value);        
    }
    
    public static String getSPValue(String FileKey, int mode, String valueKey, String value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        return sharedPreferences.getString(valueKey, value);        
    }
    
    public static float getSPValue(String FileKey, int mode, String valueKey, float value){
        SharedPreferences sharedPreferences = TApplication.context.getSharedPreferences(FileKey, mode);
        return sharedPreferences.getFloat(valueKey, value);        
    }
    
}

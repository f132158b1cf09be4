package com.valmefen.moodo.utils.code;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	
	private static String CHECK_CODE = "";
	
	/**
	 * 对字符串 先前缀 再加密
	 */
    public static String encrypt4Md5Key(String mdk, String  arg) {
		if (!TextUtils.isEmpty(arg)) {
			StringBuffer sb = new StringBuffer();
			
			String key = md5Encrypt(CHECK_CODE+mdk);
			arg = CHECK_CODE +arg;
			
			byte[] keys = key.getBytes();
			// keys[i%32] cycles over the first 32 key bytes, so the key string needs at least 32
			// characters; hex digits are below 0x80, so no sign extension occurs.
			for (int i = 0; i < arg.length(); i++) {
				
				sb.append((char) (arg.charAt(i) ^ keys[i%32]));
			}
			
			return sb.toString();
		}else {
			return "";
		}
		
	}

	/**
	 * 对字符串 先解密再看有没有前缀
	 */
	public static String decrypt4Md5Key(String mdk, String  arg) {
		if (!TextUtils.isEmpty(arg)) {
			StringBuffer sb = new StringBuffer();
			byte[] keys = md5Encrypt(CHECK_CODE+mdk).getBytes();
			for (int i = 0; i < arg.length(); i++) {
				// XOR undoes itself: 'a' (0x61) ^ '3' (0x33) gives 0x52, and 0x52 ^ 0x33 gives
				// 0x61 again.
				sb.append((char) (arg.charAt(i) ^ keys[i%32]));
			}
			String mm = sb.toString();
			
			if (mm.startsWith(CHECK_CODE)) {
				mm = mm.substring(CHECK_CODE.length());
			}else {
				// A missing prefix means mdk differed from the one used to encrypt, so an empty
				// string is returned instead of scrambled text.
				mm = "";
			}
			return mm;
		}else {
			return "";
		}
		
	}
	

    /**
     * 对字符串进行摘要并转为大写十六进制
     *
     */
    public static String md5Encrypt(String normalIn) {
    	normalIn = TextUtils.isEmpty(normalIn)? CHECK_CODE :normalIn;
    	
        //得到MessageDigest加密对象
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("");
            digest.update(normalIn.getBytes());
            byte[] messageDigest = digest.digest();//加密

            //把字节序列转换为十六进制数
            StringBuffer hashString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Java bytes are signed; adding 256 maps e.g. -1 to 255, printed as ff.
                int num = messageDigest[i];
                if (num < 0) {
                    num += 256;
                }
                if (num < 16) {
                    hashString.append("");
                }
                hashString.append(Integer.toHexString(num));
            }
            return hashString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}

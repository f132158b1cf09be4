/*
 * Scrambles a string by XOR-ing every character with one random byte and appending that byte as
 * the last character, so decrypt reads the key back from the string itself; both directions log
 * hex dumps of input, key and output.
 */
package com.valmefen.moodo.utils.code;

import com.valmefen.moodo.utils.HexBytesUtils;
import com.valmefen.moodo.utils.LogUtil;

import java.util.Random;

public class EncryptUtil {

	/**
	 * 加密
	 * @return 返回新的字符串
	 */
	public static String encrypt(String arg) {
		StringBuffer sb = new StringBuffer();

		//创建随机数生成器  
		Random random=new Random();  
		//生成一个8位随机数  
		byte randombyte = (byte) random.nextInt();

		for (int i = 0; i < arg.length(); i++) {
			char ch = arg.charAt(i);
			char encoded = (char) (ch ^ randombyte);
			sb.append(encoded);
		}
		sb.append((char) randombyte);
		String result = sb.toString();

		//调试
		LogUtil.out(""+HexBytesUtils.bytesToHexString(arg.getBytes()));
		LogUtil.out(""+HexBytesUtils.byteToHexString(randombyte));
		LogUtil.out(""+HexBytesUtils.bytesToHexString(result.getBytes()));

		return result;
	}

	/**
	 * 解密
	 * @return 返回新的字符串
	 */
	public static String decrypt(String arg) {
		StringBuffer sb = new StringBuffer();

		//获取末尾随机生成的key
		byte randomkey = (byte)arg.charAt(arg.length()-1);

		for (int i = 0; i < arg.length() - 1; i++) {
			char ch = arg.charAt(i);
			char decoded = (char) (ch ^ randomkey);
			sb.append(decoded);
		}
		String result = sb.toString();

		//调试
		LogUtil.out(""+arg.length());
		LogUtil.out(""+HexBytesUtils.bytesToHexString(arg.getBytes()));
		LogUtil.out(""+HexBytesUtils.byteToHexString(randomkey));
		LogUtil.out(""+HexBytesUtils.bytesToHexString(result.getBytes()));

		return result;
	}

}

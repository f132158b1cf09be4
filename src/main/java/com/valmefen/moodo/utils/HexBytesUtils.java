/*
 * Stateless static conversions.
 */
package com.valmefen.moodo.utils;

/**
 * Bytes as hexadecimal text (two lower-case digits a byte) and back.
 */
public class HexBytesUtils {

	public static String byteToHexString(byte b) {
		// Masking stops sign extension, so byte -1 prints as ff, not ffffffff.
		return String.format("%02x", b & 0xff);
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(byteToHexString(b));
		}
		return builder.toString();
	}

	public static byte[] hexStringToByte(String hex) {
		// Two digits make each byte, and an odd last digit is dropped, so "abc" gives one byte.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}

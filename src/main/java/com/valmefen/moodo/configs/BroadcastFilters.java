/*
 * Constant action strings used to match broadcasts between screens. Each is the package name plus
 * the constant's own name, so a sender and a receiver match only when they use the same constant.
 */
package com.valmefen.moodo.configs;

/**
 * Actions of the broadcasts that the screens send one another.
 */
public class BroadcastFilters {
	/**
	 * These are compile-time constants, so a changed value reaches each caller only when that
	 * caller is recompiled.
	 */
	public static final String ACTION_CHANGE_LANGUAGE = "com.valmefen.moodo.ACTION_CHANGE_LANGUAGE";
	public static final String ACTION_SWITCH_ACTIVITY = "com.valmefen.moodo.ACTION_SWITCH_ACTIVITY";
	public static final String ACTION_SET_DEVICE_WIFI_SUCCESS = "com.valmefen.moodo.ACTION_SET_DEVICE_WIFI_SUCCESS";
	public static final String ACTION_GET_DEVICE_DATA = "com.valmefen.moodo.ACTION_GET_DEVICE_DATA";
	public static final String ACTION_SEARCH_RESULT_MILK_DATA = "com.valmefen.moodo.ACTION_SEARCH_RESULT_MILK_DATA";
	public static final String ACTION_GET_MESSAGE_COUNT = "com.valmefen.moodo.ACTION_GET_MESSAGE_COUNT";
	public static final String ACTION_GET_BABY_INFO = "com.valmefen.moodo.ACTION_GET_BABY_INFO";
	public static final String ACTION_GET_MOMENT_LIST = "com.valmefen.moodo.ACTION_GET_MOMENT_LIST";
}

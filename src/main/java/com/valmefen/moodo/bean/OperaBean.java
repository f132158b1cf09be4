package com.valmefen.moodo.bean;

import android.os.Build;

import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.SystemUtil;

/**
 * The phone and app that an error log comes from, taken when the bean is made.
 */
public class OperaBean {

	private String type = Build.MODEL;
	private String time = DateUtil.getDate();
	private String system_version = Build.VERSION.RELEASE;
	private String system_model = "Android";
	private String apply_version = SystemUtil.getCurrentVersionName();

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getSystem_version() {
		return system_version;
	}

	public String getSystem_model() {
		return system_model;
	}

	public String getApply_version() {
		return apply_version;
	}
}

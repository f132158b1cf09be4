package com.valmefen.moodo.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of the last days of milk or water: the daily average, today's total and each day.
 */
public class GrowingLastDayBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String average, dayCount;
	private ArrayList<LastDayBean> lastDayBean = new ArrayList<LastDayBean>();

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		average = jSon.optString("average", "0");
		dayCount = jSon.optString("day_count", "0");
		lastDayBean = newList(LastDayBean.class, jSon.optJSONArray("last_day"));
	}

	public String getAverage() {
		return average;
	}

	public String getDayCount() {
		return dayCount;
	}

	public ArrayList<LastDayBean> getLastDayBean() {
		return lastDayBean;
	}
}

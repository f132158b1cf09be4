/*
 * Builds one milk powder from a JSON object in init. The text fields can later be overwritten
 * through setters, while the six range bounds are fixed once read.
 */
package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A milk powder: brand (name), series, stage (segments) and its advised ranges of temperature
 * (degrees), water (ml) and powder (grams per 100 ml of water).
 */
public class MilkDataBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String sku, name, series, segments;
	private int minTemp, maxTemp, minWater, maxWater, minMilk, maxMilk;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		sku = jSon.optString("sku", "");
		name = jSon.optString("name", "");
		series = jSon.optString("series", "");
		segments = jSon.optString("segments", "");
		// optInt yields 0 for a missing or non-numeric key, so a range read as 0 to 0 cannot be
		// told apart from an absent one, and nothing checks that a min is not above its max.
		minTemp = jSon.optInt("min_temp");
		maxTemp = jSon.optInt("max_temp");
		minWater = jSon.optInt("min_water");
		maxWater = jSon.optInt("max_water");
		// Powder is per 100 ml of water, so for 180 ml and minMilk 13 a caller would scale 13 ×
		// 180 / 100 = 23.4 g.
		minMilk = jSon.optInt("min_milk");
		maxMilk = jSon.optInt("max_milk");
	}

	public String getSku() {
		return sku;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getSegments() {
		return segments;
	}

	public void setSegments(String segments) {
		this.segments = segments;
	}

	public int getMinTemp() {
		return minTemp;
	}

	public int getMaxTemp() {
		return maxTemp;
	}

	public int getMinWater() {
		return minWater;
	}

	public int getMaxWater() {
		return maxWater;
	}

	public int getMinMilk() {
		return minMilk;
	}

	public int getMaxMilk() {
		return maxMilk;
	}
}

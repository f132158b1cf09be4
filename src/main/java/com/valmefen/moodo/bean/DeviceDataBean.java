/*
 * Holds one device data record read from a JSON object in init and exposed through getters and
 * setters. Three fields are ints and the rest are strings, each taken from the matching snake_case
 * key, such as water_ml for waterML.
 */
package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDataBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * These are read with optInt, so a missing or non-numeric key leaves 0, which cannot be told
	 * apart from a real zero.
	 */
	private int brewingMilk,errCode,status;
	/**
	 * These are read with optString, so a missing key gives an empty string rather than null, and
	 * numbers arrive as their text, e.g. 120 becomes "120".
	 */
	private String milkDet,milkWeight,waterML,waterMilk,waterDet,brewingTemperature,queRes,setRes;
	

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		brewingMilk = jSon.optInt("brewing_milk");
		brewingTemperature = jSon.optString("brewing_temperature");
		errCode = jSon.optInt("err_code");
		milkDet = jSon.optString("milk_det");
		milkWeight = jSon.optString("milk_weight");
		queRes = jSon.optString("que_res");
		setRes = jSon.optString("set_res");
		status = jSon.optInt("status");
		waterDet = jSon.optString("water_det");
		waterMilk = jSon.optString("water_milk");
		waterML = jSon.optString("water_ml");
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public int getBrewingMilk() {
		return brewingMilk;
	}


	public void setBrewingMilk(int brewingMilk) {
		this.brewingMilk = brewingMilk;
	}


	public String getBrewingTemperature() {
		return brewingTemperature;
	}


	public void setBrewingTemperature(String brewingTemperature) {
		this.brewingTemperature = brewingTemperature;
	}


	public String getMilkWeight() {
		return milkWeight;
	}


	public void setMilkWeight(String milkWeight) {
		this.milkWeight = milkWeight;
	}


	public String getWaterML() {
		return waterML;
	}


	public void setWaterML(String waterML) {
		this.waterML = waterML;
	}


	public String getMilkDet() {
		return milkDet;
	}


	public void setMilkDet(String milkDet) {
		this.milkDet = milkDet;
	}


	public String getWaterDet() {
		return waterDet;
	}


	public void setWaterDet(String waterDet) {
		this.waterDet = waterDet;
	}


	public int getErrCode() {
		return errCode;
	}


	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}


	public String getWaterMilk() {
		return waterMilk;
	}


	public void setWaterMilk(String waterMilk) {
		this.waterMilk = waterMilk;
	}


	public String getSetRes() {
		return setRes;
	}


	public void setSetRes(String setRes) {
		this.setRes = setRes;
	}


	public String getQueRes() {
		return queRes;
	}


	public void setQueRes(String queRes) {
		this.queRes = queRes;
	}


}

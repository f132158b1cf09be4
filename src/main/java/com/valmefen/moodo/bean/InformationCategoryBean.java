package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article category. No screen reads a category's fields, so it keeps none.
 */
public class InformationCategoryBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
	}
}

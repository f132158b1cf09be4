package com.valmefen.moodo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the beans that the server's JSON fills: each bean reads its fields in init.
 */
public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	protected abstract void init(JSONObject jSon) throws JSONException;

	/**
	 * One bean from the text of a JSON object; null when the text is not one the bean can read.
	 */
	public static BaseBean newInstance(Class<? extends BaseBean> cls, String json) {
		try {
			return newBean(cls, new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces the response's "data" text with its bean (null when it cannot be read).
	 */
	public static void setResponseObject(ResponseBean responseBean, Class<? extends BaseBean> cls) {
		responseBean.setObject(newInstance(cls, (String) responseBean.getObject()));
	}

	/**
	 * Replaces the response's "data" text, a JSON array, with an ArrayList of its beans (empty when
	 * it cannot be read).
	 */
	public static void setResponseObjectList(ResponseBean responseBean, Class<? extends BaseBean> cls) {
		ArrayList<? extends BaseBean> list;
		try {
			list = newList(cls, new JSONArray((String) responseBean.getObject()));
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<BaseBean>();
		}
		responseBean.setObject(list);
	}

	/**
	 * The bean of a nested object, null when there is none.
	 */
	protected static <T extends BaseBean> T newBean(Class<T> cls, JSONObject jSon) throws JSONException {
		if (jSon == null)
			return null;
		T bean;
		try {
			bean = cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		bean.init(jSon);
		return bean;
	}

	/**
	 * The beans of a nested array, empty when there is none.
	 */
	protected static <T extends BaseBean> ArrayList<T> newList(Class<T> cls, JSONArray array) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(newBean(cls, array.getJSONObject(i)));
		}
		return list;
	}
}

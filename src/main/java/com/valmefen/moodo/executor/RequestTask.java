package com.valmefen.moodo.executor;

import android.content.Context;
import android.text.TextUtils;

import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.utils.PreferencesUtil;

/**
 * A request whose last reply the biz classes keep in the preferences: RequestExecutor first hands
 * the cached reply (getRequestCache, off the main thread) to onRequestCache, then the server's to
 * onSuccess or onFail.
 */
public abstract class RequestTask extends BaseTask {

	/**
	 * The cached reply, or null for none.
	 */
	public abstract ResponseBean getRequestCache();

	public abstract void onRequestCache(ResponseBean result);

	/**
	 * A reply holding the cached text as it is; null when the text is empty.
	 */
	protected ResponseBean loadObjectCache(String data) {
		if (TextUtils.isEmpty(data))
			return null;
		ResponseBean responseBean = new ResponseBean();
		responseBean.setObject(data);
		return responseBean;
	}

	/**
	 * A reply holding the bean made from the text cached in preferences file spName under key.
	 */
	protected ResponseBean loadObjectCache(String spName, String key, Class<? extends BaseBean> cls) {
		ResponseBean responseBean = loadObjectCache(getCache(spName, key));
		if (responseBean != null)
			BaseBean.setResponseObject(responseBean, cls);
		return responseBean;
	}

	/**
	 * A reply holding the list of beans made from the text cached in preferences file spName
	 * under key.
	 */
	protected ResponseBean loadListCache(String spName, String key, Class<? extends BaseBean> cls) {
		ResponseBean responseBean = loadObjectCache(getCache(spName, key));
		if (responseBean != null)
			BaseBean.setResponseObjectList(responseBean, cls);
		return responseBean;
	}

	private String getCache(String spName, String key) {
		return PreferencesUtil.getSpUtil(spName, Context.MODE_PRIVATE).getSPValue(key, "");
	}
}

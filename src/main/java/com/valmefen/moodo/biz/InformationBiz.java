/*
 * News calls: a category list, a paged and optionally ordered article list, and one article's
 * detail. Each posts through BaseBiz.sendPost with the user's token and is converted through
 * BaseBean only when BaseBiz.checkSuccess passes. Nothing here is cached in preferences, unlike
 * the baby and growth reads.
 */
package com.valmefen.moodo.biz;

import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.InformationBean;
import com.valmefen.moodo.bean.InformationCategoryBean;
import com.valmefen.moodo.bean.ResponseBean;

import java.util.HashMap;

public class InformationBiz {
	/**
	 * 获取资讯分类列表
	 */
	public ResponseBean getCategoryList(String categoryId) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		// A null or empty categoryId leaves category_id out entirely rather than sending an empty
		// value.
		BaseBiz.mapPutValue(attribute, "category_id", categoryId);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/news/get_category_list", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			BaseBean.setResponseObjectList(responseBean, InformationCategoryBean.class);
		}
		return responseBean;
	}

	/**
	 * 获取资讯列表
	 */
	public ResponseBean getInformationList(String categoryId, String page, String pageSize, String orderBy) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		BaseBiz.mapPutValue(attribute, "category_id", categoryId);
		// Each paging and ordering field is optional in the same way, so passing null for all four
		// filters sends only language and token.
		BaseBiz.mapPutValue(attribute, "pid", page);
		BaseBiz.mapPutValue(attribute, "page_size", pageSize);
		BaseBiz.mapPutValue(attribute, "order_by", orderBy);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/news/get_list", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			BaseBean.setResponseObjectList(responseBean, InformationBean.class);
		}
		return responseBean;
	}

	/**
	 * 获取资讯详情
	 */
	public ResponseBean getInformationDetail(String informationId) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		// news_id is added with put rather than mapPutValue, so it is not filtered out when
		// informationId is null or empty.
		attribute.put("news_id", informationId);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/news/get_info", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			BaseBean.setResponseObject(responseBean, InformationBean.class);
		}
		return responseBean;
	}
}

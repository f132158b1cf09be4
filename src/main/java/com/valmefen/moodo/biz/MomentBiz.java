/*
 * Wraps the baby-moment feed, comment, interaction, notification and share calls as blocking form
 * posts through BaseBiz.sendPost, each carrying the token of the user held in
 * TApplication.userInfoBean. After checkSuccess accepts a reply, the moment list, detail, comment
 * and interaction reads store the raw reply text in a private preferences file, and BaseBean then
 * converts it into beans. The create calls and getMessageList only convert, while the count,
 * read-mark and share calls return the response untouched. The preferences file is named by the
 * user id for the moment list and by the moment id for the other three reads. The key is the
 * endpoint path, so each new successful read replaces the previous copy.
 */
package com.valmefen.moodo.biz;

import android.content.Context;

import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BabyMomentBean;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.MessageCenterBean;
import com.valmefen.moodo.bean.MomentCommentBean;
import com.valmefen.moodo.bean.MomentInteractiveBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.utils.PreferencesUtil;

import java.util.HashMap;

public class MomentBiz {
	/**
	 * baby_id is always sent, while comment_size, pid and page_size go through mapPutValue, with
	 * pid carrying the page argument.
	 */
	public ResponseBean getBabyMomentList(String babyId,String page,String pageSize,String commentSize){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("baby_id", babyId);
		BaseBiz.mapPutValue(map, "comment_size", commentSize);
		BaseBiz.mapPutValue(map, "pid", page);
		BaseBiz.mapPutValue(map, "page_size", pageSize);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/moment/get_list", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {
			// The copy is written before setResponseObjectList runs, while getObject() is still
			// cast to the String reply. It lands in a file named by the current user's id, under
			// the endpoint path key.
			PreferencesUtil preferencesUtil=PreferencesUtil.getSpUtil(TApplication.getUserInfoBean().getId(), Context.MODE_PRIVATE);
			preferencesUtil.putSPValue("/api/moment/get_list", (String)responseBean.getObject());
			BaseBean.setResponseObjectList(responseBean, BabyMomentBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean getMomentDetail(String momentId){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("moment_id", momentId);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/moment/get_info", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {
			// Detail replies go into a file named by the moment id, which getMomentCommentList and
			// getMomentInteractiveList share under their own endpoint keys.
			PreferencesUtil preferencesUtil=PreferencesUtil.getSpUtil(momentId, Context.MODE_PRIVATE);
			preferencesUtil.putSPValue("/api/moment/get_info", (String)responseBean.getObject());
			BaseBean.setResponseObject(responseBean, BabyMomentBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean addBabyMoment(BabyMomentBean babyMomentBean){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("baby_id", babyMomentBean.getBabyId());
		map.put("message", babyMomentBean.getMessage());
		// Concatenating an empty string turns the type into text for the form.
		map.put("moment_type", babyMomentBean.getType()+"");
		// The image path is sent as the resources field, and height and weight are added through
		// mapPutValue.
		BaseBiz.mapPutValue(map, "resources", babyMomentBean.getImagePath());
		BaseBiz.mapPutValue(map, "baby_height", babyMomentBean.getHeight());
		BaseBiz.mapPutValue(map, "baby_weight", babyMomentBean.getWeight());
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/moment/create", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {
			BaseBean.setResponseObject(responseBean, BabyMomentBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean getMomentCommentList(String momentId,String page,String pageSize){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("moment_id", momentId);
		BaseBiz.mapPutValue(map, "pid", page);
		BaseBiz.mapPutValue(map, "page_size", pageSize);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/moment/get_comment_list", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {
			PreferencesUtil preferencesUtil=PreferencesUtil.getSpUtil(momentId, Context.MODE_PRIVATE);
			preferencesUtil.putSPValue("/api/moment/get_comment_list", (String)responseBean.getObject());
			BaseBean.setResponseObjectList(responseBean, MomentCommentBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean addMomentComment(String momentId,String content,String replyId){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("moment_id", momentId);
		map.put("content", content);
		// reply_id is passed through mapPutValue, and the created comment is parsed as one
		// MomentCommentBean.
		BaseBiz.mapPutValue(map, "reply_id", replyId);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/moment/new_comment", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {
			BaseBean.setResponseObject(responseBean, MomentCommentBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean getMomentInteractiveList(String momentId){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("moment_id", momentId);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/moment/get_interactive_list", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {
			PreferencesUtil preferencesUtil=PreferencesUtil.getSpUtil(momentId, Context.MODE_PRIVATE);
			// Cached before setResponseObjectList, in the same moment-id file as the detail and
			// comment replies.
			preferencesUtil.putSPValue("/api/moment/get_interactive_list", (String)responseBean.getObject());
			BaseBean.setResponseObjectList(responseBean, MomentInteractiveBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean addMomentInteractive(String momentId,String interactiveAction){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("moment_id", momentId);
		map.put("interactive_action", interactiveAction);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/moment/new_interactive", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {		
			BaseBean.setResponseObject(responseBean, MomentInteractiveBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean getMessageCount(){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		// The is_read flag is fixed at "0" here, whereas getMessageList takes it from the caller.
		// The count reply is returned without bean conversion.
		map.put("is_read", "0");
		return BaseBiz.sendPost("http://203.0.113.1:805/api/notify/get_count", 20000, map);
	}
	
	public ResponseBean getMessageList(String isRead,String page,String pageSize){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("is_read", isRead);
		BaseBiz.mapPutValue(map, "pid", page);
		BaseBiz.mapPutValue(map, "page_size", pageSize);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/notify/get_list", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {		
			// Notification lists are converted to MessageCenterBean items but, unlike the moment
			// reads, are not written to preferences.
			BaseBean.setResponseObjectList(responseBean, MessageCenterBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean updateMessageStatus(String messageId){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		// The message id is sent as notify_id, and the reply is returned unconverted.
		map.put("notify_id", messageId);
		return BaseBiz.sendPost("http://203.0.113.1:805/api/notify/read_notify", 20000, map);
	}
	
	public ResponseBean shareMoment(String momentId){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("moment_id", momentId);
		return BaseBiz.sendPost("http://203.0.113.1:805/api/share/moment", 20000, map);
	}
	
	public ResponseBean shareMomentAxis(String babyId,String question,String answer){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		map.put("baby_id", babyId);
		// question and answer go through mapPutValue, while baby_id is always put.
		BaseBiz.mapPutValue(map, "question", question);
		BaseBiz.mapPutValue(map, "answer", answer);
		return BaseBiz.sendPost("http://203.0.113.1:805/api/share/moment_axis", 20000, map);
	}
}

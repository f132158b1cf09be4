/*
 * Reads one comment from JSON in init, including the nested user it replies to, and exposes the
 * result read-only.
 */
package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a moment; reply_user is the user it answers, absent for a plain comment.
 */
public class MomentCommentBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id, momentId, userId, nickName, avatar, content, createTime;
	private UserInfoBean replyUserBean;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		id = jSon.optString("id", "");
		momentId = jSon.optString("moment_id", "");
		userId = jSon.optString("user_id", "");
		nickName = jSon.optString("nickname", "");
		avatar = jSon.optString("avatar", "");
		content = jSon.optString("content", "");
		// Kept as the server's text, unparsed.
		createTime = jSon.optString("create_time", "");
		// optJSONObject gives null when reply_user is missing or not an object, and newBean then
		// returns null. So getReplyUserBean() is null for a plain comment, and callers must check
		// it before reading the replied user's fields.
		replyUserBean = newBean(UserInfoBean.class, jSon.optJSONObject("reply_user"));
	}

	public String getId() {
		return id;
	}

	public String getMomentId() {
		return momentId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public UserInfoBean getReplyUserBean() {
		return replyUserBean;
	}
}

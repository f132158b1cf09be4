/*
 * Fills one message-center notice from a JSON object when BaseBean calls init; after that its
 * fields are read-only.
 */
package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice of the message center about a moment: who, what, the moment's cover and when (epoch
 * milliseconds).
 */
public class MessageCenterBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id, momentId, nickName, avatar, message, coverImage, createTime;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		// Every field is copied as text, with "" for a missing key, so createTime stays an
		// epoch-millisecond string that callers must parse, and momentId links the notice back to
		// its moment.
		id = jSon.optString("id", "");
		momentId = jSon.optString("moment_id", "");
		nickName = jSon.optString("nickname", "");
		avatar = jSon.optString("avatar", "");
		message = jSon.optString("message", "");
		coverImage = jSon.optString("cover_image", "");
		createTime = jSon.optString("create_time", "");
	}

	public String getId() {
		return id;
	}

	public String getMomentId() {
		return momentId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMessage() {
		return message;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getCreateTime() {
		return createTime;
	}
}

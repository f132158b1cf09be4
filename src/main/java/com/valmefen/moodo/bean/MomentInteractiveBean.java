package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A like on a moment. interactive_action: 1 praise, 2 kiss, 3 hug. code: 1 when the server added
 * it, 0 when it took it back.
 */
public class MomentInteractiveBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String userId, avatar;
	private int action, code;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		userId = jSon.optString("user_id", "");
		avatar = jSon.optString("avatar", "");
		action = jSon.optInt("interactive_action");
		code = jSon.optInt("code");
	}

	public String getUserId() {
		return userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAction() {
		return action;
	}

	public int getCode() {
		return code;
	}
}

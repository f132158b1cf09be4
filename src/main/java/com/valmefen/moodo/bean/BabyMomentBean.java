/*
 * Carries one timeline moment in both directions: init fills it from a server JSON object, and the
 * setters build one for posting. Parsing fills the id, text, author and measurement fields and
 * replaces the four lists with the results of newList. Posting uses babyId, message, type and
 * imagePath, and init never reads imagePath.
 */
package com.valmefen.moodo.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A moment of the baby's timeline. moment_type: 1 unread-message row, 2 photos, 3 video, 4 milk,
 * 5 water. create_time is epoch milliseconds. The lists are never null.
 */
public class BabyMomentBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	/**
	 * height and weight come from baby_height and baby_weight, the baby's measurements given with
	 * the moment.
	 */
	private String id, babyId, message, avatar, nickname, createTime, height, weight, imagePath;
	private int type;
	private ArrayList<MomentResourceBean> imagesList = new ArrayList<MomentResourceBean>();
	private ArrayList<MomentInteractiveBean> interactiveList = new ArrayList<MomentInteractiveBean>();
	private ArrayList<MomentInteractiveBean> userInteractiveList = new ArrayList<MomentInteractiveBean>();
	private ArrayList<MomentCommentBean> commentList = new ArrayList<MomentCommentBean>();

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		id = jSon.optString("id", "");
		babyId = jSon.optString("baby_id", "");
		// optInt gives 0 when the key is missing, which matches none of the listed types.
		type = jSon.optInt("moment_type");
		message = jSon.optString("message", "");
		avatar = jSon.optString("avatar", "");
		nickname = jSon.optString("nickname", "");
		// Kept exactly as the string the server sent.
		createTime = jSon.optString("create_time", "");
		height = jSon.optString("baby_height", "");
		weight = jSon.optString("baby_weight", "");
		// Parsed from "resources", the received counterpart of the comma-joined imagePath used for
		// posting.
		imagesList = newList(MomentResourceBean.class, jSon.optJSONArray("resources"));
		interactiveList = newList(MomentInteractiveBean.class, jSon.optJSONArray("interactive_list"));
		// the signed-in user's own likes of this moment
		userInteractiveList = newList(MomentInteractiveBean.class, jSon.optJSONArray("user_interactive_list"));
		commentList = newList(MomentCommentBean.class, jSon.optJSONArray("comment_list"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * The "resources" sent when the moment is posted (the uploaded photos).
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * SendMomentPhotoActivity sets this to the uploaded urls joined by commas, for example
	 * "u1,u2".
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ArrayList<MomentResourceBean> getImagesList() {
		return imagesList;
	}

	public ArrayList<MomentInteractiveBean> getInteractiveList() {
		return interactiveList;
	}

	public void setInteractiveList(ArrayList<MomentInteractiveBean> interactiveList) {
		this.interactiveList = interactiveList;
	}

	public ArrayList<MomentInteractiveBean> getUserInteractiveList() {
		return userInteractiveList;
	}

	public ArrayList<MomentCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<MomentCommentBean> commentList) {
		this.commentList = commentList;
	}
}

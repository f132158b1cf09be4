/*
 * Shows a moment's comments. An item whose id equals the more-comment string resource is drawn as
 * a single "more" row instead of a comment. Normal rows show avatar, nickname, relative time and
 * text, with a blue "@nickname" part when the comment replies to someone. With isComment set,
 * tapping a normal row asks MomentDetailActivity to start a reply, unless the comment belongs to
 * the signed-in user.
 */
package com.valmefen.moodo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.MomentDetailActivity;
import com.valmefen.moodo.bean.MomentCommentBean;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.SpanStringUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class CommentAdapter<T> extends SimpleBaseAdapter<T> {

	/**
	 * Turns on the reply click. When true, context must be a MomentDetailActivity, because the
	 * click handler casts it.
	 */
	private boolean isComment;
	
	public CommentAdapter(Context context, ArrayList<T> datas, boolean isComment) {
		super(context, datas);
		this.isComment = isComment;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_comment_list;
	}

	public void notifyDataSetChanged(ArrayList<T> datas){
		this.datas = datas;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter<T>.ViewHolder holder) {

		ImageView imgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
		TextView txtNickname = (TextView) convertView.findViewById(R.id.txt_nickname);
		TextView txtCreateTime = (TextView) convertView.findViewById(R.id.txt_create_time);
		TextView txtContent = (TextView) convertView.findViewById(R.id.txt_content);
		View viewContent = convertView.findViewById(R.id.view_content);
		TextView txtMore = (TextView) convertView.findViewById(R.id.txt_more_comment);
		
		txtMore.setVisibility(View.GONE);
		final MomentCommentBean bean = (MomentCommentBean) datas.get(position);
		// The sentinel test calls equals on the id, so every item needs a non-null id.
		if(bean.getId().equals(context.getString(R.string.activity_baby_moment_more_comment))){
			viewContent.setVisibility(View.GONE);
			txtMore.setVisibility(View.VISIBLE);
			// A recycled comment row drops its reply click, and takes no click, as a new row.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}else{
			viewContent.setVisibility(View.VISIBLE);
			txtMore.setVisibility(View.GONE);
			AsyncImageSetter.setRoundImage(context, bean.getAvatar(), imgPortrait);
			txtNickname.setText(bean.getNickName());
			txtCreateTime.setText(DateUtil.timeAgo(bean.getCreateTime()));
			
			if(bean.getReplyUserBean() != null && !TextUtils.isEmpty(bean.getReplyUserBean().getNickname())){
				String content = context.getString(R.string.reply) + "@" + bean.getReplyUserBean().getNickname() + ":" + bean.getContent();
				SpannableString spannableString = new SpannableString(content);
				// The blue span starts after the reply prefix and covers "@" plus the nickname.
				// With a two-character prefix and the nickname "Amy", it covers indexes 2 to 6,
				// that is "@Amy", and leaves the colon and the text in the normal color.
				SpanStringUtil.setForeColorSpan(spannableString, context.getString(R.string.reply).length(), context.getString(R.string.reply).length() + "@".length() + bean.getReplyUserBean().getNickname().length(), 
						context.getResources().getColor(R.color.font_blue));
				txtContent.setText(spannableString);
			}else{
				txtContent.setText(bean.getContent());
			}
			
			// With isComment false no listener is set here, so these rows get no reply click.
			if(isComment){
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A comment by the signed-in user shows a hint toast instead of opening a
						// reply.
						if(TApplication.userInfoBean.getId().equals(bean.getUserId())){
							ToastUtil.showToast(context, context.getString(R.string.hint_error_hint_submitcomment));
						}else{
							((MomentDetailActivity) context).sendReplyMessage(null, bean);
						}
					}
				});
			}
		}
		return convertView;
	}
	
}

/*
 * Shows one moment in full: its cover image, author, text and time, a one-row grid of
 * interactions, a paged list of comments, and an input bar for posting a comment or a reply.
 * initGetData reads the moment id, position and comment flag from the intent, and init needs that
 * id, so it must run first. init then queues three requests through RequestExecutor: the detail,
 * the interactions and the first five comments. Each request also has a cache lookup and a cache
 * callback. The callbacks write shared state: bean, interactiveList, commentList and page.
 * submitMomentId and submitReplyId decide what the send button posts, and position and bean go
 * back to the caller as the result.
 */
package com.valmefen.moodo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.CommentAdapter;
import com.valmefen.moodo.adapter.InteractiveAdapter;
import com.valmefen.moodo.bean.BabyMomentBean;
import com.valmefen.moodo.bean.MomentCommentBean;
import com.valmefen.moodo.bean.MomentInteractiveBean;
import com.valmefen.moodo.bean.MomentResourceBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.ShareBean;
import com.valmefen.moodo.biz.MomentBiz;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.executor.RequestTask;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.AutoSizeListView;
import com.valmefen.moodo.widget.PullToRefreshView;
import com.valmefen.moodo.widget.PullToRefreshView.OnFooterRefreshListener;
import com.valmefen.moodo.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Views are bound in findViews and adapters in init. Every later request callback writes into the
 * fields below.
 */
public class MomentDetailActivity extends BaseActivity {
	private TitleView viewTitle;
	private ImageView imgCoverImage;
	private TextView txtPhotoCount, txtNickName, txtContent, txtCreateTime;
	private ImageView imgPortrait;
	private GridView gridView;
	private AutoSizeListView listView;
	private PullToRefreshView viewPullToRefresh;
	private InteractiveAdapter<MomentInteractiveBean> interactiveAdapter;
	private CommentAdapter<MomentCommentBean> commentAdapter;
	private ArrayList<MomentInteractiveBean> interactiveList;
	private ArrayList<MomentCommentBean> commentList;
	private ImageView imgAddPraise;
	private EditText etContent;
	private TextView txtSend;
	private LinearLayout viewSend;
	private BabyMomentBean bean;
	private InputMethodManager inputManager = null;
	/**
	 * Read from the intent, or -1 when the extra is missing. It is only handed back in the result
	 * intent.
	 */
	private int position;
	/**
	 * Counts the five-comment pages loaded so far. A footer load raises it first and lowers it
	 * again on failure. A header refresh uses it to reload everything in one request.
	 */
	private int page = 1;
	/**
	 * submitMomentId and submitReplyId are the target of the next send. An empty submitReplyId
	 * means a top-level comment. sendReplyMessage sets them.
	 */
	public String submitContent = null, submitMomentId = null,
			submitReplyId = null;
	/**
	 * Taken from the intent's boolean extra. When true, init opens the keyboard on the comment
	 * box.
	 */
	private boolean isComment = false;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_moment_detail;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		imgCoverImage = (ImageView) findViewById(R.id.img_cover_photo);
		txtPhotoCount = (TextView) findViewById(R.id.txt_photo_count);
		imgPortrait = (ImageView) findViewById(R.id.img_portrait);
		txtNickName = (TextView) findViewById(R.id.txt_nickname);
		txtContent = (TextView) findViewById(R.id.txt_content);
		txtCreateTime = (TextView) findViewById(R.id.txt_createtime);
		gridView = (GridView) findViewById(R.id.grid_view);
		listView = (AutoSizeListView) findViewById(R.id.list_view);
		viewPullToRefresh = (PullToRefreshView) findViewById(R.id.view_pullrefresh);
		imgAddPraise = (ImageView) findViewById(R.id.details_img_add_praise);
		etContent = (EditText) findViewById(R.id.details_edit_content);
		txtSend = (TextView) findViewById(R.id.details_txt_send_content);
		viewSend = (LinearLayout) findViewById(R.id.details_linear_send);
		// The cover height follows the screen width at a ratio of 1.75, so 1080px gives a height
		// of 617px. The existing layout params object is changed in place.
		int width = ScreenUtil.getScreenWidthPx(this);
		ViewGroup.LayoutParams params = imgCoverImage.getLayoutParams();
		params.height = (int) (width / 1.75);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_moment_detail_title));
		commentList = new ArrayList<>();
		commentAdapter = new CommentAdapter<>(this, commentList,true);
		listView.setAdapter(commentAdapter);
		interactiveList = new ArrayList<MomentInteractiveBean>();
		interactiveAdapter = new InteractiveAdapter<MomentInteractiveBean>(
				this, interactiveList);
		gridView.setAdapter(interactiveAdapter);
		// A placeholder, so the click handlers and the result intent have an object before the
		// detail arrives. getMomentDetail replaces it with the loaded moment.
		bean = new BabyMomentBean();
		// Without an id nothing is loaded, and the screen keeps its empty views.
		if (!TextUtils.isEmpty(submitMomentId)) {
			getMomentDetail();
			getInteractiveList();
			getCommentList(false, page, "5");
			bean.setId(submitMomentId);
			if(isComment){
				// Opened to comment: the hint of a comment on the moment, with the keyboard up.
				sendReplyMessage(bean, null);
				// Focus and the keyboard come after sendReplyMessage, which hides the keyboard in
				// this case, so they are not undone.
				etContent.requestFocus();
				inputManager.showSoftInput(etContent, 0);
			}else{
				// The same reset, which leaves the keyboard hidden and the target set to the
				// moment.
				sendReplyMessage(bean, null);
			}
			
			
			
		}

	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			position = bundle.getInt(getString(R.string.intent_key_position), -1);
			submitMomentId = bundle.getString(getString(R.string.intent_key_id));
			isComment = bundle.getBoolean(getString(R.string.intent_key_boolean),false);
		}
	}



	@Override
	protected void widgetListener() {
		// The same result as onBackPressed: the caller gets the position and the current bean
		// back.
		viewTitle.setLeftBtnImg(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra(getString(R.string.intent_key_position),
						position);
				intent.putExtra(getString(R.string.intent_key_serializable),
						bean);
				setResult(Activity.RESULT_OK, intent);
				IntentUtil.finish(MomentDetailActivity.this);
			}
		});

		viewTitle.setRightBtnImg(R.mipmap.icon_right_share_detail,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getShareUrl(bean);
					}
				});
		imgCoverImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> arrayList = new ArrayList<String>();
				// Collects the source URL of each image and opens the browser at the first one.
				for (MomentResourceBean resource : bean.getImagesList()) {
					arrayList.add(resource.getSource());
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList(getString(R.string.intent_key_data),
						arrayList);
				bundle.putInt(getString(R.string.intent_key_position), 0);
				bundle.putBoolean(getString(R.string.intent_key_boolean), false);
				IntentUtil.gotoActivity(MomentDetailActivity.this,
						ImageBrowseActivity.class, bundle);
			}
		});

		viewPullToRefresh
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header refresh reloads all pages seen so far as one first page. After
						// three pages, page is 3, so it asks for page 1 with size "15". Page 1
						// makes onSuccess clear the list first, and the size is not "5", so the
						// cache is skipped.
						getInteractiveList();
						String pageSize = page
								* 5
								+ "";
						getCommentList(false, 1, pageSize);
					}
				});
		viewPullToRefresh
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The page advances before the request. onFail steps it back for this
						// footer case.
						page++;
						getCommentList(true,page, "5");
						
					}
				});

		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text swaps the interaction button for the send row. Clearing the box swaps
				// them back.
				if (!TextUtils.isEmpty(s.toString())) {
					viewSend.setVisibility(View.VISIBLE);
					imgAddPraise.setVisibility(View.GONE);
				} else {
					imgAddPraise.setVisibility(View.VISIBLE);
					viewSend.setVisibility(View.GONE);
				}

			}
		});

		imgAddPraise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showInteractivePopupWindow(gridView, imgAddPraise,bean);
			}
		});

		txtSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts to whatever target the last sendReplyMessage call chose, with the text as
				// typed.
				submitContent = etContent.getText().toString();
				sendComment(submitContent, submitMomentId, submitReplyId);
			}
		});

	}

	/**
	 * Clears the input and chooses the send target. With no comment, it targets the moment with an
	 * empty reply id and hides the keyboard. With no moment, it replies to the comment: the hint
	 * shows its nickname, and it takes the comment's moment id and its own id. With both given, it
	 * only shows the keyboard and the reply id stays empty. Any exception is printed and
	 * swallowed.
	 */
	public void sendReplyMessage(BabyMomentBean momentBean,
			MomentCommentBean commentBean) {
		try {
			submitReplyId = "";
			submitContent = "";
			etContent.setText("");
			if (commentBean == null) {
				etContent.setHint(getString(R.string.hint_say_something));
				submitMomentId = momentBean.getId();
				inputManager.hideSoftInputFromWindow(etContent.getWindowToken(),
						0);

			} else if (momentBean == null) {
				etContent.setFocusable(true);
				etContent.setFocusableInTouchMode(true);
				etContent.requestFocus();
				etContent.setHint("@" + commentBean.getNickName() + "：");
				submitMomentId = commentBean.getMomentId();
				submitReplyId = commentBean.getId();
				inputManager.showSoftInput(etContent, 0);

			} else {
				inputManager.showSoftInput(etContent, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送回复
	 * @param content
	 * @param momentId
	 * @param replyId
	 */
	private void sendComment(final String content, final String momentId,
			final String replyId) {

		RequestExecutor.addTask(new BaseTask(MomentDetailActivity.this,
				getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().addMomentComment(momentId, content,
						replyId);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean result) {
				// The server returns the new comment, which is added at the end of the local list.
				// Resetting to the moment afterwards means a reply target does not carry over to
				// the next send.
				MomentCommentBean commentBean = (MomentCommentBean) result
						.getObject();
				commentList.add(commentBean);
				commentAdapter.notifyDataSetChanged(commentList);
				sendReplyMessage(bean, null);
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(MomentDetailActivity.this,
						result.getInfo());
			}

		});
	}
	/**
	 * 添加互动
	 * @param gridView
	 * @param imgView
	 * @param bean
	 */
	private void showInteractivePopupWindow(final GridView gridView,
			final ImageView imgView, final BabyMomentBean bean) {

		// The popup sits below the button, shifted 85dp up. Being focusable and outside-touchable
		// with a background, it closes when the user taps outside it.
		View view = View.inflate(MomentDetailActivity.this, R.layout.view_interactive_popu, null);
		ImageView imgPraise = (ImageView) view.findViewById(R.id.img_praise);
		ImageView imgHug = (ImageView) view.findViewById(R.id.img_hug);
		ImageView imgKiss = (ImageView) view.findViewById(R.id.img_kiss);
		final PopupWindow popupWindow = new PopupWindow(MomentDetailActivity.this);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(imgView, 0,
				ScreenUtil.dip2px(MomentDetailActivity.this, -85));
		// Action codes: praise is 1, kiss is 2 and hug is 3. These match the cases in
		// initInteractiveAction.
		imgPraise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				addInteractive(gridView, imgView, bean, 1);
			}
		});

		imgHug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				addInteractive(gridView, imgView, bean, 3);

			}
		});

		imgKiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				addInteractive(gridView, imgView, bean, 2);
			}
		});
	}

	private void addInteractive(final GridView gridView,
			final ImageView imgView, final BabyMomentBean momentBean, final int action) {
		RequestExecutor.addTask(new BaseTask(MomentDetailActivity.this,
				getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				// The action code is sent as a string, for example "3" for a hug.
				return new MomentBiz().addMomentInteractive(momentBean.getId(), action
						+ "");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean result) {
				MomentInteractiveBean interactiveBean = (MomentInteractiveBean) result
						.getObject();

				// A code of 0 is handled as the interaction being withdrawn. The button goes back
				// to its default icon, and the entry with the same user and action is taken out.
				if (interactiveBean.getCode() == 0) {
					imgView.setImageResource(R.mipmap.icon_detail_default_parise);
					MomentInteractiveBean temp = null;
					// Scans the whole list, so temp ends up as the last match.
					for (MomentInteractiveBean interactBean : interactiveList) {
						if (interactBean.getUserId().equals(
								interactiveBean.getUserId())
								&& interactBean.getAction() == interactiveBean
										.getAction()) {
							temp = interactBean;
						}
					}
					interactiveList.remove(temp);
					// bean holds the same list object that the adapter is given.
					bean.setInteractiveList(interactiveList);
					bean.getUserInteractiveList().remove(temp);
				} else {
					// Any other code is a new interaction. The button shows its icon, and the
					// entry goes to the front of both lists.
					initInteractiveAction(imgView, interactiveBean.getAction());
					interactiveList.add(0, interactiveBean);
					bean.setInteractiveList(interactiveList);
					bean.getUserInteractiveList().add(0, interactiveBean);
				}

				// The grid is resized, because its width and column count follow the list size.
				updateGridView(gridView, interactiveList);

			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(MomentDetailActivity.this,
						result.getInfo());
			}

		});
	}

	private void initInteractiveAction(ImageView imgView, int action) {
		// An action outside 1 to 3 leaves the image unchanged.
		switch (action) {
		case 1:
			imgView.setImageResource(R.mipmap.img_praise_big);
			break;
		case 2:
			imgView.setImageResource(R.mipmap.img_kiss_big);
			break;
		case 3:
			imgView.setImageResource(R.mipmap.img_hug_big);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		// Does nothing until bean carries an id.
		if (bean != null && !TextUtils.isEmpty(bean.getId())) {
			if (bean.getImagesList() != null && bean.getImagesList().size() > 0) {
				AsyncImageSetter.setImageCenterCrop(
						MomentDetailActivity.this, bean.getImagesList()
								.get(0).getSource(), imgCoverImage);
			}

			AsyncImageSetter.setRoundImage(MomentDetailActivity.this,
					bean.getAvatar(), imgPortrait);
			// The count shows the number of images, not counting the cover separately.
			txtPhotoCount.setText(bean.getImagesList().size() + "");
			txtContent.setText(bean.getMessage());
			txtNickName.setText(bean.getNickname());
			txtCreateTime.setText(DateUtil.timeAgo(bean.getCreateTime()));
			// The first of the user's own interactions picks the button icon. With none, the
			// default icon is shown.
			if (bean.getUserInteractiveList() != null
					&& bean.getUserInteractiveList().size() > 0) {
				MomentInteractiveBean interactiveBean = bean
						.getUserInteractiveList().get(0);
				initInteractiveAction(imgAddPraise, interactiveBean.getAction());
			} else {
				imgAddPraise
						.setImageResource(R.mipmap.icon_detail_default_parise);

			}
		}

	}

	/**
	 * 更新gridview布局
	 * @param gridView
	 * @param arrayList
	 */
	private void updateGridView(GridView gridView,
			ArrayList<MomentInteractiveBean> arrayList) {
		float density = ScreenUtil.density(this);
		// Lays the interactions out as one row. With density 2 and 3 items, the width is 3×110×2 =
		// 660px and each column is 80px. Spacing is 10 raw pixels and does not stretch.
		int allWidth = (int) (arrayList.size() * 110 * density);
		int itemWidth = (int) (40 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(10);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per item keeps everything on a single row.
		gridView.setNumColumns(arrayList.size());
		interactiveAdapter.notifyDataSetChanged(arrayList);
	}

	// ------------------------------网络请求------------------------------

	/**
	 * 获取宝宝瞬间（说说）详情
	 */
	private void getMomentDetail() {
		RequestExecutor.addTask(new RequestTask() {

			@Override
			public ResponseBean sendRequest() {
				// Reads submitMomentId when it runs, not when it is queued.
				return new MomentBiz().getMomentDetail(submitMomentId);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean result) {
				// The loaded object replaces bean as a whole, and then the header views are filled
				// from it.
				bean = (BabyMomentBean) result.getObject();
				initValue();
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(MomentDetailActivity.this,
						result.getInfo());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestCache(ResponseBean result) {
				bean = (BabyMomentBean) result.getObject();
				initValue();
			}

			@Override
			public ResponseBean getRequestCache() {
				// The cache is keyed by the moment id and the endpoint path.
				return loadObjectCache(submitMomentId,
						"/api/moment/get_info", BabyMomentBean.class);
			}
		});
	}
	
	
	/**
	 * 获取点赞列表
	 */
	private void getInteractiveList() {
		RequestExecutor.addTask(new RequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().getMomentInteractiveList(submitMomentId);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean result) {
				// The field is replaced by the returned list. The grid is redrawn only when that
				// list has entries, and the list is then attached to bean.
				interactiveList = (ArrayList<MomentInteractiveBean>) result
						.getObject();
				if (interactiveList != null && interactiveList.size() > 0) {
					updateGridView(gridView, interactiveList);
				}
				bean.setInteractiveList(interactiveList);
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(MomentDetailActivity.this,
						result.getInfo());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestCache(ResponseBean result) {
				// The cached list also replaces the field, but it is not attached to bean.
				interactiveList = (ArrayList<MomentInteractiveBean>) result
						.getObject();
				if (interactiveList != null && interactiveList.size() > 0) {
					updateGridView(gridView, interactiveList);
				}
				
			}

			@Override
			public ResponseBean getRequestCache() {
				return loadListCache(submitMomentId,
						"/api/moment/get_interactive_list",
						MomentInteractiveBean.class);
			}
		});
	}

	/**
	 * 获取回复列表
	 * @param isUpOrDown
	 * @param page
	 * @param pageSize
	 */
	private void getCommentList(final boolean isUpOrDown, final int page,
			final String pageSize) {
		// isUpOrDown is true only for footer loads. page and pageSize are fixed per request.
		RequestExecutor.addTask(new RequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return new MomentBiz().getMomentCommentList(submitMomentId,
						page + "", pageSize);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean result) {
				// Both indicators are stopped, whichever one started this load.
				viewPullToRefresh.onHeaderRefreshComplete();
				viewPullToRefresh.onFooterRefreshComplete();
				ArrayList<MomentCommentBean> temp = (ArrayList<MomentCommentBean>) result
						.getObject();
				// This page is the request's parameter, not the field. A header refresh always
				// passes 1.
				if (page == 1) {
					commentList.clear();
				}
				if (commentList != null && commentList.size() > 0
						&& temp != null && temp.size() > 0) {
					// Drops from temp any comment whose non-empty id is already listed. If the
					// list holds a and b and the page returns b and c, b is removed and only c is
					// appended. The j-- keeps the index on the item that moved into the removed
					// slot.
					for (int i = 0; i < commentList.size(); i++) {
						for (int j = 0; j < temp.size(); j++) {
							if (!TextUtils.isEmpty(commentList.get(i).getId())
									&& !TextUtils.isEmpty(temp.get(j).getId())
									&& commentList.get(i).getId()
											.equals(temp.get(j).getId())) {
								temp.remove(j);
								j--;
							}
						}
					}
					commentList.addAll(temp);

				} else {
					// When either list is empty, everything returned is appended, and the list is
					// also set on bean.
					commentList.addAll(temp);
					bean.setCommentList(commentList);
				}

				commentAdapter.notifyDataSetChanged(commentList);
			}

			@Override
			public void onFail(ResponseBean result) {
				viewPullToRefresh.onHeaderRefreshComplete();
				viewPullToRefresh.onFooterRefreshComplete();
				// A failed footer load steps the page back, so the next one asks for it again.
				if (isUpOrDown) {
					MomentDetailActivity.this.page--;
				}
				ToastUtil.showToast(MomentDetailActivity.this,
						result.getInfo());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestCache(ResponseBean result) {
				ArrayList<MomentCommentBean> temp = (ArrayList<MomentCommentBean>) result.getObject();
				// The cached first page stands in for the list until the server's reply replaces it.
				commentList.clear();
				commentList.addAll(temp);
				commentAdapter.notifyDataSetChanged(commentList);
			}

			@Override
			public ResponseBean getRequestCache() {
				// Cached comments are used only for a first-page request of size "5", the first
				// load and the header refresh before any footer load.
				return page == 1
						&& pageSize.equals("5") ? loadListCache(
						submitMomentId, "/api/moment/get_comment_list",
						MomentCommentBean.class) : null;
			}
		});
	}

	/***
	 * 获取分享链接
	 */
	private void getShareUrl(final BabyMomentBean bean) {
		RequestExecutor.addTask(new BaseTask() {

			@Override
			public ResponseBean sendRequest() {
				// The share request uses the id of the bean passed in, which is the current
				// moment.
				return new MomentBiz().shareMoment(bean.getId());
			}

			@Override
			public void onSuccess(ResponseBean result) {
				try {
					// The result object's text is parsed as JSON for its "url" field.
					JSONObject jsonObject = new JSONObject(result.getObject().toString());
					ShareBean shareBean = new ShareBean();
					// An empty image list or bad JSON throws here and is caught: no share dialog
					// opens, and the user is told that sharing failed.
					shareBean.setPhotoUrl(bean.getImagesList()
							.get(0).getThumbnail());
					// The title joins the signed-in user's nickname with a fixed string.
					shareBean.setTitle(TApplication.userInfoBean.getNickname()
							+ MomentDetailActivity.this.getString(R.string.activity_baby_moment_share_title));
					shareBean.setTextContent(MomentDetailActivity.this.getString(R.string.activity_baby_moment_share_content));
					// A missing url gives an empty link instead of an exception.
					shareBean.setContentUrl(jsonObject.optString("url", ""));
					shareBean.setContentId("");
					shareBean.setContentType("information_share");

					new ShareDialogUtil(MomentDetailActivity.this,
							shareBean, null, null).show(shareBean,
							Gravity.BOTTOM);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(MomentDetailActivity.this, getString(R.string.share_fail));
				}

			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtil.showToast(MomentDetailActivity.this,
						result.getInfo());
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Returns the position and current bean to the caller, as the title's back button does.
		Intent intent = getIntent();
		intent.putExtra(getString(R.string.intent_key_position),
				position);
		intent.putExtra(getString(R.string.intent_key_serializable),
				bean);
		setResult(Activity.RESULT_OK, intent);
		IntentUtil.finish(MomentDetailActivity.this);
		super.onBackPressed();
	}

}

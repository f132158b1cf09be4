/*
 * Binds one photo moment from the shared list into a row: a cover image sized to the screen width,
 * the image count, the message with any positive height and weight appended, the author, a
 * relative time, a grid of interactions and a comment list. Taps lead out of the row: the cover
 * opens an image browser over all the moment's images, while the comment icon, the content area
 * and any grid or comment item open the detail screen with the row position and moment id. The
 * share icon and the praise popup each queue a BaseTask on RequestExecutor. The share task shows a
 * share dialog. The interaction task edits the bean's interaction list in place and redraws the
 * grid through the interactiveAdapter field, which each bind replaces.
 */
package com.valmefen.moodo.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.ImageBrowseActivity;
import com.valmefen.moodo.activity.MomentDetailActivity;
import com.valmefen.moodo.adapter.BabyMomentNewAdapter;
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
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.AutoSizeListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Row holder for a photo-type moment. Call initValue and inflateViews before setViewsContent,
 * which reads the list, the context and every view field they set.
 */
public class MomentPhotoHolder {

    /**
     * Root of the inflated row layout; every view field below is looked up inside it.
     */
    protected View convertView;
    /**
     * Held by reference together with the adapter; setViewsContent reads the entry at the given
     * position, and the interaction task edits that entry's interaction list.
     */
    public ArrayList<BabyMomentBean> babyMomentBeans;
    public Context context;
    public BabyMomentNewAdapter adapter;

    private ImageView imgCoverImage;

    private TextView txtPhotoCount;

    private ImageView imgShare;

    private ImageView imgComment;

    private ImageView imgPraise;

    private View viewPraise;

    private ImageView imgPortrait;

    private TextView txtNickName;

    protected TextView txtContent;

    protected TextView txtCreateTime;

    private GridView gridView;

    private AutoSizeListView listView;

    protected View viewRelContent;

    /**
     * Replaced on every setViewsContent call; the interaction task's success callback reads this
     * field when it refreshes the grid.
     */
    private InteractiveAdapter<MomentInteractiveBean> interactiveAdapter;

    /**
     * Stores references only, so later changes to the list are seen on the next bind.
     */
    public void initValue(Context context, ArrayList<BabyMomentBean> babyMomentBeans, BabyMomentNewAdapter adapter) {
        this.context = context;
        this.babyMomentBeans = babyMomentBeans;
        this.adapter = adapter;
    }

    /**
     * Inflates the row layout without a parent and caches each child view in a field, so binding
     * does not search the view tree again.
     */
    public View inflateViews(Context context) {
        convertView = View.inflate(context, R.layout.view_moment_type_photo, null);
        imgCoverImage = (ImageView) convertView.findViewById(R.id.img_cover_photo);
        txtPhotoCount = (TextView) convertView.findViewById(R.id.txt_photo_count);
        imgShare = (ImageView) convertView.findViewById(R.id.img_share);
        imgComment = (ImageView) convertView.findViewById(R.id.img_comment);
        imgPraise = (ImageView) convertView.findViewById(R.id.img_action);
        viewPraise = convertView.findViewById(R.id.view_action);

        imgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
        txtNickName = (TextView) convertView.findViewById(R.id.txt_nickname);
        txtContent = (TextView) convertView.findViewById(R.id.txt_content);
        txtCreateTime = (TextView) convertView.findViewById(R.id.txt_createtime);
        gridView = (GridView) convertView.findViewById(R.id.grid_view);
        listView = (AutoSizeListView) convertView.findViewById(R.id.list_view);
        viewRelContent = (View) convertView.findViewById(R.id.view_photo_content);

        // Fixes the cover height at screen width divided by 1.75, truncated; a 1080 px wide screen
        // gives 617 px. The params object is edited in place and takes effect when the row is
        // first laid out.
        int width = ScreenUtil.getScreenWidthPx(context);
        ViewGroup.LayoutParams params = imgCoverImage.getLayoutParams();
        params.height = (int) (width / 1.75);
        return convertView;
    }

    /**
     * Binds the moment at position into the cached views and registers every listener again, so
     * each handler captures this bind's bean and position.
     */
    public void setViewsContent(final int position) {
        final BabyMomentBean bean = babyMomentBeans.get(position);
        // An absent or empty image list sets the default image, replacing any cover left from an
        // earlier bind.
        if (bean.getImagesList() != null && bean.getImagesList().size() > 0) {
            AsyncImageSetter.setImageCenterCrop(context, bean.getImagesList().get(0).getSource(), imgCoverImage);
        } else {
            imgCoverImage.setImageResource(R.mipmap.ic_default);
        }

        AsyncImageSetter.setRoundImage(context, bean.getAvatar(), imgPortrait);
        txtPhotoCount.setText(bean.getImagesList().size() + "");
        String content = bean.getMessage();
        // Height and weight are appended only when they parse to a positive number. With only a
        // height, the height text carries the today label. With both, the weight text follows the
        // height text after a full-width comma and with an empty label. With only a weight, the
        // weight text has no separator and carries the today label.
        if (!TextUtils.isEmpty(bean.getHeight()) && Double.parseDouble(bean.getHeight()) > 0) {
            content += String.format(context.getString(R.string.activity_baby_moment_height), context.getString(R.string.activity_baby_moment_today), bean.getHeight());
            if (!TextUtils.isEmpty(bean.getWeight()) && Double.parseDouble(bean.getWeight()) > 0) {
                content += String.format(context.getString(R.string.activity_baby_moment_weight), "，", "", bean.getWeight());
            }
        } else if (!TextUtils.isEmpty(bean.getWeight()) && Double.parseDouble(bean.getWeight()) > 0) {
            content += String.format(context.getString(R.string.activity_baby_moment_weight), "", context.getString(R.string.activity_baby_moment_today), bean.getWeight());
        }

        txtContent.setText(content);
        txtNickName.setText(bean.getNickname());
        txtCreateTime.setText(DateUtil.timeAgo(bean.getCreateTime()));

        // The grid always gets a fresh adapter, empty when there are no interactions, and
        // updateGridView with 0 then gives it zero width.
        if (bean.getInteractiveList() != null && bean.getInteractiveList().size() > 0) {
            interactiveAdapter = new InteractiveAdapter<MomentInteractiveBean>(context, bean.getInteractiveList());
            gridView.setAdapter(interactiveAdapter);
            updateGridView(gridView, bean.getInteractiveList().size());
        } else {
            interactiveAdapter = new InteractiveAdapter<MomentInteractiveBean>(context, new ArrayList<MomentInteractiveBean>());
            gridView.setAdapter(interactiveAdapter);
            updateGridView(gridView, 0);
        }

        // Comments likewise always get a fresh adapter, so a row with no comments shows an empty
        // list.
        if (bean.getCommentList() != null && bean.getCommentList().size() > 0) {
            listView.setAdapter(new CommentAdapter<MomentCommentBean>(context, bean.getCommentList(), false));
        } else {
            listView.setAdapter(new CommentAdapter(context, new ArrayList<MomentCommentBean>(), false));
        }

        // Only the first entry of the user's own interaction list picks the praise icon; with
        // none, the default icon is shown.
        if (bean.getUserInteractiveList() != null && bean.getUserInteractiveList().size() > 0) {
            MomentInteractiveBean interactiveBean = bean.getUserInteractiveList().get(0);
            initInteractiveAction(imgPraise, interactiveBean.getAction());
        } else {
            imgPraise.setImageResource(R.mipmap.img_praise_default);
        }

        imgCoverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collects every image's source; the browser opens at index 0 with the boolean
                // extra false.
                ArrayList<String> images = new ArrayList<String>();
                for (MomentResourceBean resource : bean.getImagesList()) {
                    images.add(resource.getSource());
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(context.getString(R.string.intent_key_data), images);
                bundle.putInt(context.getString(R.string.intent_key_position), 0);
                bundle.putBoolean(context.getString(R.string.intent_key_boolean), false);
                IntentUtil.gotoActivity(context, ImageBrowseActivity.class, bundle);
            }
        });

        // Tapping any interaction or comment item opens the detail screen in non-comment mode,
        // like tapping the content area.
        onItemClickListener(position, gridView, bean.getId());
        onItemClickListener(position, listView, bean.getId());

        imgShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getShareUrl(bean);
            }
        });

        imgComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes isComment true, unlike the content and item taps.
                gotoMomentDetailActivity(position, bean.getId(), true);
            }
        });

        viewPraise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The grid and icon are passed along so the chosen interaction can update them
                // once the request returns.
                showInteractivePopupWindow(gridView, imgPraise, bean);
            }
        });

        viewRelContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoMomentDetailActivity(position, bean.getId(), false);
            }
        });
    }

    /**
     * Sets an item listener that ignores which item was tapped and always navigates with the row's
     * own index and moment id.
     */
    private void onItemClickListener(final int index, AbsListView view, final String momentId) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoMomentDetailActivity(index, momentId, false);
            }
        });
    }

    /**
     * Starts MomentDetailActivity for result with request code 104, packing the row position, the
     * moment id as a Serializable and the comment-mode flag under keys read from string resources.
     */
    private void gotoMomentDetailActivity(int position, String momentId, boolean isComment) {
        Bundle bundle = new Bundle();
        bundle.putInt(context.getString(R.string.intent_key_position), position);
        bundle.putSerializable(context.getString(R.string.intent_key_id), momentId);
        bundle.putBoolean(context.getString(R.string.intent_key_boolean), isComment);
        IntentUtil.gotoActivityForResult(context, MomentDetailActivity.class, bundle, 104);
    }

    /**
     * Requests a share link for the moment through RequestExecutor. It builds a ShareBean from the
     * response, the moment's first thumbnail and the current user's nickname, then shows the share
     * dialog at the bottom. A failed request shows the response info as a toast.
     */
    private void getShareUrl(final BabyMomentBean bean) {
        BaseTask task = new BaseTask(context, context.getString(R.string.process_handle_wait), false) {

            @Override
            public ResponseBean sendRequest() {
                return new MomentBiz().shareMoment(bean.getId());
            }

            @Override
            public void onSuccess(ResponseBean result) {
                try {
                    // A missing "url" gives an empty content URL, and a moment with no images no
                    // photo. Any exception here is printed and no dialog is shown.
                    JSONObject jsonObject = new JSONObject(result.getObject().toString());
                    ShareBean shareBean = new ShareBean();
                    shareBean.setPhotoUrl(bean.getImagesList().isEmpty() ? "" : bean.getImagesList().get(0).getThumbnail());
                    // The title uses the logged-in user's nickname from TApplication, not the
                    // moment author's.
                    shareBean.setTitle(TApplication.userInfoBean.getNickname()
                            + context.getString(R.string.activity_baby_moment_share_title));
                    shareBean.setTextContent(context.getString(R.string.activity_baby_moment_share_content));
                    shareBean.setContentUrl(jsonObject.optString("url", ""));
                    shareBean.setContentId("");
                    // contentId is left empty and the content type is fixed to moment_share for
                    // every moment.
                    shareBean.setContentType("moment_share");
                    new ShareDialogUtil(context, shareBean, null, null).show(shareBean, Gravity.BOTTOM);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResponseBean result) {
                ToastUtil.showToast(context, result.getInfo());
            }
        };

        RequestExecutor.addTask(task);
    }

    /**
     * Shows a focusable popup with three interaction choices; the transparent background together
     * with outside-touchable lets a tap outside dismiss it. It is anchored to the praise icon and
     * shifted up by 85 dp, so at density 2 the y offset is -170 px.
     */
    private void showInteractivePopupWindow(GridView gridView, ImageView imgView, BabyMomentBean bean) {

        View view = View.inflate(context, R.layout.view_interactive_popu, null);

        ImageView imgPraise = (ImageView) view.findViewById(R.id.img_praise);
        ImageView imgHug = (ImageView) view.findViewById(R.id.img_hug);
        ImageView imgKiss = (ImageView) view.findViewById(R.id.img_kiss);

        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(imgView, 0, ScreenUtil.dip2px(context, -85));

        // Each choice dismisses the popup before sending its action code: praise 1, hug 3, kiss 2,
        // matching the icons chosen in initInteractiveAction.
        imgPraise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addInteractive(gridView, imgView, bean, 1);
            }
        });

        imgHug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addInteractive(gridView, imgView, bean, 3);
            }
        });

        imgKiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addInteractive(gridView, imgView, bean, 2);
            }
        });
    }

    /**
     * Posts the chosen action for the moment and, on success, updates the bean's interaction list
     * in place before redrawing the grid.
     */
    private void addInteractive(final GridView gridView, final ImageView imgView, final BabyMomentBean momentBean,
            final int action) {
        BaseTask task = new BaseTask(context, context.getString(R.string.process_handle_wait), false) {

            @Override
            public ResponseBean sendRequest() {
                return new MomentBiz().addMomentInteractive(momentBean.getId(), action + "");
            }

            @Override
            public void onSuccess(ResponseBean result) {
                MomentInteractiveBean bean = (MomentInteractiveBean) result.getObject();
                // A result code of 0 resets the icon to the default and removes the last entry
                // whose user id and action both match the result. Any other code shows that
                // action's icon and appends the result to the list.
                if (bean.getCode() == 0) {
                    imgView.setImageResource(R.mipmap.img_praise_default);
                    MomentInteractiveBean remove = null;
                    for (MomentInteractiveBean interactiveBean : momentBean.getInteractiveList()) {
                        if (interactiveBean.getUserId().equals(bean.getUserId())
                                && interactiveBean.getAction() == bean.getAction()) {
                            remove = interactiveBean;
                        }
                    }
                    momentBean.getInteractiveList().remove(remove);
                } else {
                    initInteractiveAction(imgView, bean.getAction());
                    momentBean.getInteractiveList().add(bean);
                }
                // The adapter and grid width are refreshed from the edited list, so the column
                // count follows its new size.
                interactiveAdapter.notifyDataSetChanged(momentBean.getInteractiveList());
                updateGridView(gridView, momentBean.getInteractiveList().size());
            }

            @Override
            public void onFail(ResponseBean result) {
                ToastUtil.showToast(context, result.getInfo());
            }
        };

        RequestExecutor.addTask(task);
    }

    /**
     * Maps action 1 to the selected praise icon, 2 to kiss and 3 to hug; any other value leaves
     * the current image unchanged.
     */
    private void initInteractiveAction(ImageView imgView, int action) {
        switch (action) {
            case 1:
                imgView.setImageResource(R.mipmap.img_praise_selected);
                break;
            case 2:
                imgView.setImageResource(R.mipmap.img_praise_kiss);
                break;
            case 3:
                imgView.setImageResource(R.mipmap.img_praise_hug);
                break;

            default:
                break;
        }
    }

    /**
     * Sizes the grid as a single row of size columns, allowing 110 dp of width per item with a 40
     * dp column width, 10 px spacing and no stretching. For size 3 at density 2, allWidth is 660
     * px and each column 80 px; size 0 gives a zero-width grid.
     */
    private void updateGridView(GridView gridView, int size) {
        float density = ScreenUtil.density(context);
        int allWidth = (int) (size * 110 * density);
        int itemWidth = (int) (40 * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(10);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
    }
}

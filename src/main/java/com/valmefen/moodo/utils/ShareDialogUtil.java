/*
 * Builds the dialog once, in the constructor. The names and icons are cut into pages of four, each
 * page a grid inside a ViewPager, and each grid's tap listener turns its position back into an
 * index of PLATFORMS. show stores the bean and places the window. A tap closes the sheet, fills
 * ShareSDK share params from the stored bean and starts the share; as the platform's listener,
 * this object then toasts an error or a cancel.
 */
package com.valmefen.moodo.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.valmefen.moodo.R;
import com.valmefen.moodo.adapter.ViewPagerAdapter;
import com.valmefen.moodo.bean.ShareBean;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share sheet: a grid of platforms (by default those of share_types with their icons); a tap
 * shares the ShareBean's title, text, picture and link to that platform.
 */
public class ShareDialogUtil implements PlatformActionListener {

	/** The platforms of share_types, in its order. */
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME };
	/** Platforms on one page of the sheet: one row of its grid. */
	private static final int PAGE_SIZE = 4;

	private Context context;
	/**
	 * Replaced on each show, so a tap shares the bean of the latest show, or the constructor's
	 * bean before any show.
	 */
	private ShareBean shareBean;
	private Dialog dialog;

	public ShareDialogUtil(Context context, ShareBean shareBean, String[] nameItems, Integer[] resItems) {
		this.context = context;
		this.shareBean = shareBean;
		if (nameItems == null) {
			// When nameItems is null, the default names and icons are used and any resItems passed
			// in is ignored.
			nameItems = context.getResources().getStringArray(R.array.share_types);
			resItems = new Integer[] { R.drawable.share_wechat, R.drawable.share_wechatmoments,
					R.drawable.share_sina, R.drawable.share_qq };
		}
		View view = View.inflate(context, R.layout.share_dialog_util, null);
		ArrayList<View> pages = new ArrayList<View>();
		// Seven names would give pages starting at 0 and 4, holding items 0 to 3 and 4 to 6.
		for (int start = 0; start < nameItems.length; start += PAGE_SIZE) {
			ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			for (int i = start; i < Math.min(start + PAGE_SIZE, nameItems.length); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				// These keys match the SimpleAdapter's from-array, which binds "res" to the
				// share_type image and "name" to the share_name text.
				item.put("res", resItems[i]);
				item.put("name", nameItems[i]);
				items.add(item);
			}
			GridView grid = (GridView) View.inflate(context, R.layout.share_dialog_util_gridview, null);
			grid.setAdapter(new SimpleAdapter(context, items, R.layout.share_dialog_grid_item,
					new String[] { "res", "name" }, new int[] { R.id.share_type, R.id.share_name }));
			// start changes with the loop, so the listener captures a final copy. Grid item i
			// shares to PLATFORMS[i], whatever name it shows: position 2 on the first page gives
			// Sina Weibo.
			final int first = start;
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					share(PLATFORMS[first + position]);
				}
			});
			pages.add(grid);
		}
		((ViewPager) view.findViewById(R.id.share_viewpager)).setAdapter(new ViewPagerAdapter(pages));
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned later in this constructor, which has finished before any
				// click can arrive.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(view);
	}

	/** Shows the sheet at gravity (Gravity.BOTTOM: along the bottom edge) for shareBean. */
	public void show(ShareBean shareBean, int gravity) {
		this.shareBean = shareBean;
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		// A MATCH_PARENT width stretches the sheet across the screen; the window is set up again
		// on each show before the dialog appears.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.show();
	}

	private void share(String platformName) {
		// The sheet is dismissed first, so it is gone whatever the share does next.
		dialog.dismiss();
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(shareBean.getTitle());
		params.setText(shareBean.getTextContent());
		params.setImageUrl(shareBean.getPhotoUrl());
		params.setUrl(shareBean.getContentUrl());
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// Registering this object routes the platform's outcome to onComplete, onError or onCancel
		// below.
		platform.setPlatformActionListener(this);
		platform.share(params);
		// The toast reports only that sharing has started; the outcome arrives later through the
		// listener.
		ToastUtil.showToast(context, context.getString(R.string.share_start));
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The platform's own page has shown the shared content.
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		ToastUtil.showToast(context, context.getString(R.string.share_fail));
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ToastUtil.showToast(context, context.getString(R.string.share_cancel));
	}
}

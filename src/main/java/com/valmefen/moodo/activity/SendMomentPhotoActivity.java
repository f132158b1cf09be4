/*
 * Collects photos and a message and posts them as one moment. paths holds the chosen files and is
 * the single source for the grid: showPhotos rebuilds images from it, adds the add tile and
 * enables sending. The multi-image selector (request 10) and the image browser (request 11) each
 * hand back a whole new list, which replaces paths. send runs one background task that uploads the
 * photos one by one and then creates the moment.
 */
package com.valmefen.moodo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.adapter.SendPhotoGridAdapter;
import com.valmefen.moodo.bean.BabyMomentBean;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UploadFileBean;
import com.valmefen.moodo.bean.UploadImageBean;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.biz.MomentBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.LoadingDialogUtil;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.multiimageselector.MultiImageSelector;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;

import java.util.ArrayList;

/**
 * 发布照片: up to 9 photos and a message become a photo moment (type 2) of the current baby. With
 * intent_key_boolean true the album opens at once. Each photo is uploaded, then the moment is
 * created with their urls, comma-separated, and the timeline is told to reload.
 */
public class SendMomentPhotoActivity extends BaseActivity {
	private static final int MAX_PHOTOS = 9;
	private TitleView viewTitle;
	private EditText etContent;
	private GridView gridPhotos;
	private SendPhotoGridAdapter adapter;
	/**
	 * Grid items: one bean per path, then possibly the add tile. The adapter holds this same list,
	 * so it is cleared and refilled rather than replaced.
	 */
	private ArrayList<UploadImageBean> images = new ArrayList<UploadImageBean>();
	/**
	 * Local file paths in grid order; a photo tile at position i is paths.get(i) because the add
	 * tile is always last.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private boolean pickAtStart = false;
	/**
	 * Created in init; send shows it and the task's callbacks dismiss it.
	 */
	private LoadingDialogUtil dialog;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_send_moment_photo;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		etContent = (EditText) findViewById(R.id.et_content);
		gridPhotos = (GridView) findViewById(R.id.grid_photos);
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pickAtStart = bundle.getBoolean(getString(R.string.intent_key_boolean), false);
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		viewTitle.setRightBtnTxt(getString(R.string.send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewTitle.showInput(false);
				send();
			}
		});
		gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add tile is marked by the thumb path "add" and has no image path.
				if ("add".equals(images.get(position).getThumbPath())) {
					pickPhotos();
				} else {
					// The browser in editing mode deletes photos and hands back the rest.
					Bundle bundle = new Bundle();
					// Passes a copy, so the browser cannot change this list before its result
					// comes back.
					bundle.putStringArrayList(getString(R.string.intent_key_data), new ArrayList<String>(paths));
					bundle.putInt(getString(R.string.intent_key_position), position);
					bundle.putBoolean(getString(R.string.intent_key_boolean), true);
					IntentUtil.gotoActivityForResult(SendMomentPhotoActivity.this, ImageBrowseActivity.class, bundle, 11);
				}
			}
		});
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.activity_post_time_title));
		dialog = new LoadingDialogUtil(this);
		// Four cells a row, inside the grid's 10dp padding and 5dp spacing.
		int width = (ScreenUtil.getScreenWidthPx(this) - ScreenUtil.dip2px(this, 35)) / 4;
		adapter = new SendPhotoGridAdapter(this, width, images);
		gridPhotos.setAdapter(adapter);
		showPhotos();
		if (pickAtStart) {
			pickPhotos();
		}
	}

	private void pickPhotos() {
		MultiImageSelector selector = MultiImageSelector.create(this);
		selector.showCamera(true);
		selector.count(MAX_PHOTOS);
		// Passing the current paths preselects them, and count caps the whole selection at nine.
		selector.origin(paths);
		selector.start(this, 10);
	}

	/**
	 * The add tile follows the photos until there are nine; sending needs at least one photo.
	 */
	private void showPhotos() {
		images.clear();
		for (String path : paths) {
			UploadImageBean bean = new UploadImageBean();
			bean.setImagePath(path);
			bean.setThumbPath(path);
			images.add(bean);
		}
		// With nine photos there is no add tile, so no more can be picked from the grid.
		if (paths.size() < MAX_PHOTOS) {
			UploadImageBean add = new UploadImageBean();
			add.setThumbPath("add");
			images.add(add);
		}
		adapter.notifyDataSetChanged();
		// Sending is off with no photos, and its text is dimmed to match.
		viewTitle.setRightBtnEnable(!paths.isEmpty());
		viewTitle.setRightBtnTxtColor(getResources().getColor(paths.isEmpty() ? R.color.font_272727_50 : R.color.font_272727));
	}

	private void send() {
		// The message and the paths are copied on the UI thread, so the task reads neither the
		// views nor the live list.
		final String message = etContent.getText().toString();
		final ArrayList<String> files = new ArrayList<String>(paths);
		dialog.showDialog(getString(R.string.process_handle_wait), true);
		RequestExecutor.addTask(new BaseTask() {

			@Override
			public ResponseBean sendRequest() {
				// A failed upload ends the task with its own response.
				StringBuilder urls = new StringBuilder();
				for (String path : files) {
					// Uploads run in order, so the urls keep grid order; each success is parsed as
					// an UploadFileBean before its url is read.
					ResponseBean upload = new MineBiz().upLoadFile(path, "", "no");
					if (!BaseBiz.checkSuccess(upload)) {
						return upload;
					}
					BaseBean.setResponseObject(upload, UploadFileBean.class);
					// The comma goes in only after the first url: two photos give "u1,u2".
					urls.append(urls.length() > 0 ? "," : "").append(((UploadFileBean) upload.getObject()).getUrl());
				}
				BabyMomentBean moment = new BabyMomentBean();
				// The moment belongs to whichever baby TApplication.babyBean holds when the task
				// runs.
				moment.setBabyId(TApplication.babyBean.getId());
				moment.setMessage(message);
				moment.setType(2);
				moment.setImagePath(urls.toString());
				return new MomentBiz().addBabyMoment(moment);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				dialog.dismissDialog();
				ToastUtil.showToast(SendMomentPhotoActivity.this, getString(R.string.activity_post_time_success));
				sendBroadcast(new Intent(BroadcastFilters.ACTION_GET_MOMENT_LIST));
				IntentUtil.finish(SendMomentPhotoActivity.this);
			}

			@Override
			public void onFail(ResponseBean result) {
				dialog.dismissDialog();
				ToastUtil.showToast(SendMomentPhotoActivity.this, result.getInfo());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both results replace the list; a cancel, another request code or missing data leaves it
		// as it was.
		if ((requestCode == 10 || requestCode == 11) && resultCode == RESULT_OK && data != null) {
			ArrayList<String> list = data.getStringArrayListExtra(
					requestCode == 10 ? "select_result" : getString(R.string.intent_key_data));
			if (list != null) {
				paths = list;
				showPhotos();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * BaseActivity drives the setup: the intent's extras set the camera flag, single mode, the limit
 * and the paths already picked. init builds the grid and the folder popup, then scans the album on
 * a new thread and, back on the main thread, stores the folders and shows the first. The grid
 * adapter reads images and currentFolder, so every folder switch or change of picks calls
 * notifyDataSetChanged. finishWith ends the screen with the chosen paths.
 */
package com.valmefen.moodo.multiimageselector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.activity.BaseActivity;
import com.valmefen.moodo.bean.FolderBean;
import com.valmefen.moodo.bean.ImageItemBean;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.utils.imageutils.AsyncImageSetter;
import com.valmefen.moodo.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择: the album's images by folder, newest first. The first tile takes a photo when the camera
 * is offered. In single mode a tap returns the image; otherwise taps mark up to count images and
 * the title's right button returns them.
 */
public class MultiImageSelectorActivity extends BaseActivity {
	static final String EXTRA_SHOW_CAMERA = "show_camera";
	static final String EXTRA_COUNT = "max_select_count";
	static final String EXTRA_SINGLE = "single";
	static final String EXTRA_ORIGIN = "default_list";
	private static final int REQUEST_CAMERA = 100;

	private TitleView viewTitle;
	private GridView grid;
	private TextView txtFolder;
	private ListPopupWindow folderPopup;
	private boolean showCamera, single;
	private int count;
	/**
	 * Paths picked so far, starting with those passed in; the grid's checkmarks and the done
	 * button's count come from it.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	private ArrayList<FolderBean> folders = new ArrayList<FolderBean>();
	/**
	 * The grid's source: the image list of the folder shown. It stays empty until the scan
	 * finishes.
	 */
	private List<ImageItemBean> images = new ArrayList<ImageItemBean>();
	/**
	 * Index into folders; 0 is the all-images folder, the only one that carries the camera tile.
	 */
	private int currentFolder = 0;
	private int itemSize;
	/**
	 * Where the camera writes its photo; set only just before the camera intent starts.
	 */
	private File cameraFile;
	private ImageAdapter imageAdapter = new ImageAdapter();
	private FolderAdapter folderAdapter = new FolderAdapter();

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_multi_image;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		grid = (GridView) findViewById(R.id.grid);
		txtFolder = (TextView) findViewById(R.id.txt_left);
	}

	@Override
	protected void initGetData() {
		Intent intent = getIntent();
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		single = intent.getBooleanExtra(EXTRA_SINGLE, false);
		// These defaults match MultiImageSelector's, so an intent without extras behaves like one
		// that class built.
		count = intent.getIntExtra(EXTRA_COUNT, 9);
		ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_ORIGIN);
		if (origin != null) {
			resultList.addAll(origin);
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The camera tile sits at position 0, and only in the all-images folder, matching
				// ImageAdapter.offset.
				if (showCamera && currentFolder == 0 && position == 0) {
					openCamera();
					return;
				}
				// getItem skips the camera tile, so the position maps to the right image in the
				// current folder.
				String path = ((ImageItemBean) imageAdapter.getItem(position)).path;
				if (single) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(path);
					finishWith(one);
				} else if (resultList.contains(path)) {
					resultList.remove(path);
				} else if (resultList.size() >= count) {
					ToastUtil.showToast(MultiImageSelectorActivity.this, getString(R.string.msg_amount_limit));
				} else {
					resultList.add(path);
				}
				// Refreshes the done button's count and the grid's checkmarks after any change.
				updateDone();
				imageAdapter.notifyDataSetChanged();
			}
		});
		txtFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folderPopup.show();
			}
		});
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(R.string.select_photo));
		// Tiles are square, a third of the screen width: 360 px on a 1080 px screen.
		itemSize = ScreenUtil.getScreenWidthPx(this) / 3;
		updateDone();
		grid.setAdapter(imageAdapter);
		folderPopup = new ListPopupWindow(this);
		folderPopup.setAnchorView(txtFolder);
		folderPopup.setWidth(ListPopupWindow.MATCH_PARENT);
		folderPopup.setModal(true);
		folderPopup.setAdapter(folderAdapter);
		folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(position);
				folderPopup.dismiss();
			}
		});
		// The MediaStore scan runs off the main thread; only its result is handed to the UI
		// thread, where folders and the grid are updated.
		new Thread() {
			@Override
			public void run() {
				final ArrayList<FolderBean> list = loadFolders();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						folders = list;
						showFolder(0);
					}
				});
			}
		}.start();
	}

	/**
	 * Reads the album through MediaStore. Folder 0 holds every image; the others group them by
	 * their directory.
	 */
	private ArrayList<FolderBean> loadFolders() {
		ArrayList<FolderBean> list = new ArrayList<FolderBean>();
		FolderBean all = new FolderBean();
		all.name = getString(R.string.folder_all);
		all.images = new ArrayList<ImageItemBean>();
		list.add(all);
		// Only JPEG and PNG rows are read, newest added first, so each folder's first image is its
		// newest.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			File file = new File(cursor.getString(0));
			// Rows whose file no longer exists on disk are skipped.
			if (!file.exists()) {
				continue;
			}
			ImageItemBean image = new ImageItemBean();
			image.path = file.getPath();
			all.images.add(image);
			// A probe bean with only path set. indexOf finds a listed folder through FolderBean's
			// equals; otherwise the probe itself is named and added.
			FolderBean folder = new FolderBean();
			folder.path = file.getParent();
			int index = list.indexOf(folder);
			if (index < 0) {
				folder.name = file.getParentFile().getName();
				// The first image met becomes the cover, which is the newest given the sort order.
				folder.cover = image;
				folder.images = new ArrayList<ImageItemBean>();
				list.add(folder);
			} else {
				folder = list.get(index);
			}
			folder.images.add(image);
		}
		cursor.close();
		// The all-images folder's cover is its newest image, or null when the album is empty;
		// FolderAdapter then leaves that cover view as it is.
		all.cover = all.images.isEmpty() ? null : all.images.get(0);
		return list;
	}

	private void showFolder(int position) {
		currentFolder = position;
		// The grid now reads this folder's list, so it redraws from it on notify.
		images = folders.get(position).images;
		txtFolder.setText(folders.get(position).name);
		imageAdapter.notifyDataSetChanged();
		folderAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener doneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWith(resultList);
		}
	};

	private void updateDone() {
		if (!single) {
			// The label is formatted from the done text, the picked count and the limit, and the
			// button is disabled while nothing is picked. Single mode has no done button, since a
			// tap returns at once.
			viewTitle.setRightBtnTxt(getString(R.string.action_button_string, getString(R.string.action_done),
					resultList.size(), count), doneListener);
			viewTitle.setRightBtnEnable(!resultList.isEmpty());
		}
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			ToastUtil.showToast(this, getString(R.string.msg_no_camera));
			return;
		}
		// Named by the current time in the app's external cache folder; the camera writes the
		// photo there through EXTRA_OUTPUT.
		cameraFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requires the photo file to exist, so a capture that wrote nothing returns nothing.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile.exists()) {
			ArrayList<String> one = new ArrayList<String>();
			one.add(cameraFile.getPath());
			finishWith(one);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void finishWith(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
		private int offset() {
			// Adds one leading slot for the camera tile in the all-images folder when the camera
			// is offered; 20 images give 21 tiles.
			return showCamera && currentFolder == 0 ? 1 : 0;
		}

		@Override
		public int getCount() {
			return images.size() + offset();
		}

		@Override
		public Object getItem(int position) {
			// Null marks the camera tile, which getView draws as the add icon.
			return position < offset() ? null : images.get(position - offset());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(MultiImageSelectorActivity.this, R.layout.list_item_image, null);
			}
			view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageView checkmark = (ImageView) view.findViewById(R.id.checkmark);
			View mask = view.findViewById(R.id.mask);
			ImageItemBean item = (ImageItemBean) getItem(position);
			if (item == null) {
				image.setImageResource(R.mipmap.icon_add_image_token);
				checkmark.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
				return view;
			}
			AsyncImageSetter.setImageCenterCrop(MultiImageSelectorActivity.this, item.path, image);
			boolean picked = resultList.contains(item.path);
			// Single mode hides checkmarks; picked tiles get the checked icon and the mask.
			checkmark.setVisibility(single ? View.GONE : View.VISIBLE);
			checkmark.setImageResource(picked ? R.mipmap.radio_add_image_checked : R.mipmap.radio_add_image_uncheck);
			mask.setVisibility(picked ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(MultiImageSelectorActivity.this, R.layout.list_item_folder, null);
			}
			FolderBean folder = folders.get(position);
			ImageView cover = (ImageView) view.findViewById(R.id.cover);
			if (folder.cover != null) {
				AsyncImageSetter.setImageCenterCrop(MultiImageSelectorActivity.this, folder.cover.path, cover);
			}
			((TextView) view.findViewById(R.id.name)).setText(folder.name);
			((TextView) view.findViewById(R.id.size)).setText(folder.images.size() + getString(R.string.photo_unit));
			// Only the current folder's row shows its indicator; INVISIBLE keeps its space so the
			// rows line up.
			view.findViewById(R.id.indicator).setVisibility(position == currentFolder ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
	}
}

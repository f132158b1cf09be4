/*
 * Scans a code through the camera preview and acts on the decoded text in one of two modes, chosen
 * once from the launching intent. Scanning starts in onResume and stops in onPause. Each decoded
 * text plays a beep and is sent in a background task. In baby mode the text is bound as a baby's
 * share data, and the BabyBean is returned in the result intent. Otherwise the text is looked up
 * as a milk powder code, and the MilkDataBean is broadcast. On success the activity sets RESULT_OK
 * and finishes; on failure it shows the server's message and scans again.
 */
package com.zxing.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.BaseActivity;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.MilkDataBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.executor.BaseTask;
import com.valmefen.moodo.executor.RequestExecutor;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ToastUtil;
import com.valmefen.moodo.widget.TitleView;
import com.zxing.camera.CameraManager;

/**
 * 扫码: with intent_key_scan_baby the scanned text is a baby's share data, linked and handed back as
 * the BabyBean; otherwise it is a milk powder's code, looked up and broadcast as
 * SearchMilkResultActivity does. Either ends with RESULT_OK; a failure shows why and scans again.
 */
public class CaptureActivity extends BaseActivity implements CameraManager.DecodeCallback {

	private TitleView viewTitle;
	private SurfaceView surfaceView;
	private TextView txtTip;
	/**
	 * Stays false when the intent has no extras or no flag, so the screen defaults to the milk
	 * powder scan.
	 */
	private boolean isScanBaby = false;
	/**
	 * One camera manager per activity, shared by the lifecycle methods and scanAgain.
	 */
	private CameraManager cameraManager = new CameraManager();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_scan_camera;
	}

	@Override
	protected void findViews() {
		viewTitle = (TitleView) findViewById(R.id.view_title);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		txtTip = (TextView) findViewById(R.id.txt_tip);
	}

	@Override
	protected void initGetData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra's key is itself a string resource, so callers must put the flag under that
			// same resource string.
			isScanBaby = bundle.getBoolean(getString(R.string.intent_key_scan_baby), false);
		}
	}

	@Override
	protected void widgetListener() {
		viewTitle.setLeftBtnImg();
	}

	@Override
	protected void init() {
		viewTitle.setTitle(getString(isScanBaby ? R.string.activity_scan_baby_title : R.string.activity_scan_milk_powder_title));
		txtTip.setText(isScanBaby ? R.string.activity_scan_baby_tip : R.string.scan_text_tips);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scanning restarts on every resume and is stopped in onPause before super, so the camera
		// is never held while the screen is in the background.
		cameraManager.startScan(surfaceView.getHolder(), this);
	}

	@Override
	protected void onPause() {
		cameraManager.stopScan();
		super.onPause();
	}

	@Override
	public void onDecoded(String text) {
		// create can return null, in which case no sound plays and the result is still handled;
		// the player is released once it finishes its single play.
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		// The decoded text is handed on unchanged; only scanAgain, on failure, starts the scan
		// again.
		if (isScanBaby) {
			linkBaby(text);
		} else {
			getMilkData(text);
		}
	}

	private void linkBaby(final String shareData) {
		RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				return new BabyBiz().bindLinkBaby(shareData);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				Intent data = new Intent();
				// The caller reads the linked baby from the result intent under
				// intent_key_serializable.
				data.putExtra(getString(R.string.intent_key_serializable), (BabyBean) result.getObject());
				setResult(RESULT_OK, data);
				IntentUtil.finish(CaptureActivity.this);
			}

			@Override
			public void onFail(ResponseBean result) {
				scanAgain(result);
			}
		});
	}

	private void getMilkData(final String sku) {
		RequestExecutor.addTask(new BaseTask(this, getString(R.string.process_handle_wait), false) {

			@Override
			public ResponseBean sendRequest() {
				// With no current baby the lookup is sent with an empty baby id.
				return new MineBiz().getMilkData(sku, TApplication.babyBean != null ? TApplication.babyBean.getId() : "");
			}

			@Override
			public void onSuccess(ResponseBean result) {
				// The milk data reaches its receivers through this broadcast, not through the
				// result intent, which carries only RESULT_OK.
				Intent intent = new Intent(BroadcastFilters.ACTION_SEARCH_RESULT_MILK_DATA);
				intent.putExtra(getString(R.string.intent_key_serializable), (MilkDataBean) result.getObject());
				sendBroadcast(intent);
				setResult(RESULT_OK);
				IntentUtil.finish(CaptureActivity.this);
			}

			@Override
			public void onFail(ResponseBean result) {
				scanAgain(result);
			}
		});
	}

	/**
	 * Shows the server's info text and restarts the scan with the same surface and callback.
	 */
	private void scanAgain(ResponseBean result) {
		ToastUtil.showToast(this, result.getInfo());
		cameraManager.startScan(surfaceView.getHolder(), this);
	}
}

/*
 * Lets the user frame part of a picture file and saves that part at a fixed size. init decodes the
 * file, with sampling if it is large. After layout, placeFrame sizes the white-bordered frame and
 * fits the picture to it. onTouch then changes the shared matrix through drags and two-finger
 * pinches, and saveClip redraws the bitmap through that matrix into an output bitmap. The matrix
 * maps bitmap pixels to view pixels and the frame is in view pixels, so saveClip can turn one into
 * the other.
 */
package com.valmefen.moodo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.ClipPictureBean;
import com.valmefen.moodo.configs.ConfigFile;
import com.valmefen.moodo.utils.IntentUtil;
import com.valmefen.moodo.utils.ScreenUtil;
import com.valmefen.moodo.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片: the picture is dragged and pinched under a frame of the bean's aspect; confirm writes
 * the framed part, scaled to outputX by outputY, to ConfigFile.PATH_IMAGE_TEMP and returns
 * RESULT_OK.
 */
public class ClipPictureActivity extends BaseActivity implements View.OnTouchListener {

	private ImageView imgSrc;
	private View viewClip;
	private TextView txtCancel, txtConfirm;
	private ClipPictureBean clipBean;
	private Bitmap bitmap;
	/**
	 * Bitmap-to-view transform, built in placeFrame and changed by every touch move.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Frame bounds in the picture view's coordinates, set once in placeFrame.
	 */
	private RectF frame = new RectF();
	private PointF last = new PointF();
	/**
	 * Finger gap at the previous pinch step; each move scales by the new gap divided by this one.
	 */
	private float lastDistance;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_clippicture;
	}

	@Override
	protected void findViews() {
		imgSrc = (ImageView) findViewById(R.id.src_pic);
		viewClip = findViewById(R.id.clipview);
		txtCancel = (TextView) findViewById(R.id.txt_cancel);
		txtConfirm = (TextView) findViewById(R.id.txt_confirm);
	}

	@Override
	protected void initGetData() {
		clipBean = (ClipPictureBean) getIntent().getSerializableExtra(getString(R.string.intent_key_serializable));
	}

	@Override
	protected void widgetListener() {
		imgSrc.setOnTouchListener(this);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.finish(ClipPictureActivity.this);
			}
		});
		txtConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClip();
			}
		});
	}

	@Override
	protected void init() {
		// Large photos are read at a power-of-two fraction so that neither side passes 2048 px.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the width and height into options and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(clipBean.getSrcPath(), options);
		options.inSampleSize = 1;
		// Example: a 5000x3000 photo gives 5000 at sample 1, 2500 at 2 and 1250 at 4, so it is
		// read at a quarter size. If the file cannot be decoded, outWidth is -1 and the loop stops
		// at 1.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(clipBean.getSrcPath(), options);
		// Null when the file is missing or is not an image; the screen then closes with a message.
		if (bitmap == null) {
			ToastUtil.showToast(this, getString(R.string.error_image_not_exist));
			IntentUtil.finish(this);
			return;
		}
		imgSrc.setImageBitmap(bitmap);
		// Posted because the view has no width or height until it is laid out, and placeFrame
		// sizes everything from them.
		imgSrc.post(new Runnable() {
			@Override
			public void run() {
				placeFrame();
			}
		});
	}

	/**
	 * The frame takes 80% of the picture area in the bean's aspect; the picture starts centred,
	 * just covering it.
	 */
	private void placeFrame() {
		float w = imgSrc.getWidth(), h = imgSrc.getHeight();
		// Width comes first at 80% of the view, with height from the aspect; if that is too tall,
		// height is capped at 80% and width follows. Example: a 1000x1500 view with aspect 1:1
		// gives an 800x800 frame at (100, 350, 900, 1150).
		float fw = w * 0.8f, fh = fw * clipBean.getAspectY() / clipBean.getAspectX();
		if (fh > h * 0.8f) {
			fh = h * 0.8f;
			fw = fh * clipBean.getAspectX() / clipBean.getAspectY();
		}
		frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		viewClip.setLayoutParams(new FrameLayout.LayoutParams((int) fw, (int) fh, Gravity.CENTER));
		GradientDrawable border = new GradientDrawable();
		border.setStroke(ScreenUtil.dip2px(this, 2), Color.WHITE);
		viewClip.setBackgroundDrawable(border);
		// The larger ratio makes the picture cover the frame in both directions. Example: a
		// 1250x750 bitmap in that 800x800 frame gives max(0.64, 1.067) = 1.067, so it is shown at
		// about 1333x800.
		float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Centres the scaled picture in the view, where the frame is also centred.
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		imgSrc.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the picture carries on the drag from where it is.
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(rest), event.getY(rest));
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				// Each step scales by the ratio to the previous gap (200 px to 220 px scales by
				// 1.1), about the frame's centre so the framed middle stays in place.
				matrix.postScale(distance / lastDistance, distance / lastDistance, frame.centerX(), frame.centerY());
				lastDistance = distance;
			} else {
				// The picture moves by the finger's shift since the last event.
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				last.set(event.getX(), event.getY());
			}
			imgSrc.setImageMatrix(matrix);
			break;
		}
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	private float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private void saveClip() {
		Bitmap out = Bitmap.createBitmap(clipBean.getOutputX(), clipBean.getOutputY(), Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix(matrix);
		// Moves the frame's top-left corner to the origin, then stretches the frame to the output
		// size. Example: an 800x800 frame saved at 400x400 is scaled by 0.5.
		m.postTranslate(-frame.left, -frame.top);
		m.postScale(out.getWidth() / frame.width(), out.getHeight() / frame.height());
		Canvas canvas = new Canvas(out);
		// Any part of the frame the picture does not cover comes out white.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		File file = new File(ConfigFile.PATH_IMAGE_TEMP);
		// Creates any missing folders on the temp path before writing.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			// The result carries no data; the caller reads the image from
			// ConfigFile.PATH_IMAGE_TEMP.
			setResult(RESULT_OK);
			IntentUtil.finish(this);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showToast(this, getString(R.string.hint_save_image_faild));
		}
	}
}

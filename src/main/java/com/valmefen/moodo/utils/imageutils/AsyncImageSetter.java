package com.valmefen.moodo.utils.imageutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valmefen.moodo.R;

/**
 * Loads images by url into ImageViews in the background (Glide), with a default image meanwhile and
 * on failure. A screen already closed when its reply comes in loads nothing.
 */
public class AsyncImageSetter {

	public static void setImage(Context context, String url, ImageView imageView) {
		if (closed(context))
			return;
		Glide.with(context).load(url).placeholder(R.mipmap.ic_default).error(R.mipmap.ic_default)
				.into(imageView);
	}

	public static void setImageCenterCrop(Context context, String url, ImageView imageView) {
		if (closed(context))
			return;
		Glide.with(context).load(url).placeholder(R.mipmap.ic_default).error(R.mipmap.ic_default)
				.centerCrop().into(imageView);
	}

	/** A portrait: cropped to the view and cut to a circle. */
	public static void setRoundImage(Context context, String url, final ImageView imageView) {
		if (closed(context))
			return;
		Glide.with(context).load(url).asBitmap().placeholder(R.mipmap.ic_default_portrait)
				.error(R.mipmap.ic_default_portrait).centerCrop()
				.into(new BitmapImageViewTarget(imageView) {
					@Override
					protected void setResource(Bitmap resource) {
						imageView.setImageBitmap(ImageOpera.cutRound(resource, Integer.MAX_VALUE));
					}
				});
	}

	/** Glide refuses a load for a destroyed activity. */
	private static boolean closed(Context context) {
		return context instanceof Activity && ((Activity) context).isDestroyed();
	}
}

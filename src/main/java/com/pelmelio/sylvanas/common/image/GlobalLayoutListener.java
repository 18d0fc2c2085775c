/*
 * Defers an image load until its ImageView has real dimensions, then passes the measured width and
 * height to ImageUtils so the image can be sized to fit. Register it on the view's
 * ViewTreeObserver; the img map is passed through unchanged.
 */
package com.pelmelio.sylvanas.common.image;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.squareup.picasso.Target;

import java.util.Map;

/**
 * Loads an image once the view has been measured: on the first layout pass it removes itself and
 * loads at the view's size, into the view or, when a Target is given, into the Target.
 */
@SuppressWarnings("rawtypes")
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private ImageView iv;
	private String url;
	private Context context;
	private Target target;
	private Map img;

	public GlobalLayoutListener(ImageView iv, String url, Context context, Map img) {
		this.iv = iv;
		this.url = url;
		this.context = context;
		this.img = img;
	}

	public GlobalLayoutListener(ImageView iv, String url, Context context, Target target, Map img) {
		this(iv, url, context, img);
		this.target = target;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Removed first so that later layout passes do not load the image again.
		iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// A view laid out with zero size still triggers the load, with 0 passed as the width or
		// height.
		int width = iv.getWidth();
		int height = iv.getHeight();
		if (target == null) {
			ImageUtils.loadImages(context, iv, url, width, height, img);
		} else {
			ImageUtils.loadImages(context, url, width, height, target, img);
		}
	}
}

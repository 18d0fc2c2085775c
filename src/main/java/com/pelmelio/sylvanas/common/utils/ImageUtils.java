/*
 * Image helpers. initUILoader sets up Universal-Image-Loader once. The loadImages overloads pass
 * the URL through getImgUrl and let Picasso fetch it into either a Target callback or an
 * ImageView. The remaining methods crop a bitmap to a centered circle and convert between Bitmap
 * and BitmapDrawable.
 */
package com.pelmelio.sylvanas.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmelio.sylvanas.common.bean.Image;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;

/**
 * 图片工具
 */
public class ImageUtils {

	// 初始化Universal-Image-Loader
	public static void initUILoader(Context context) {
		// Uses the application context, so the global loader never keeps an Activity alive; call
		// this before any other use of ImageLoader.getInstance().
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}

	/**
	 * 按显示尺寸取图片地址; 图片服务器直接返回原图
	 */
	public static String getImgUrl(String url, int width, int height, Map img) {
		// Returns url as given: width, height and img do not affect the result, so both loadImages
		// overloads request exactly the URL they were passed.
		return url;
	}

	/**
	 * 模糊背景图地址; 图片服务器直接返回原图
	 */
	public static String getBlurImgUrl(String url, int width, int height,
			Image img) {
		return url;
	}

	// 图片通过target的onBitmapLoaded送达
	public static void loadImages(Context context, String url, int width,
			int height, Target target, Map img) {
		// Picasso keeps only a weak reference to a Target, so the caller must hold on to target
		// until onBitmapLoaded or the failure callback arrives.
		Picasso.with(context).load(getImgUrl(url, width, height, img)).into(target);
	}

	public static void loadImages(Context context, ImageView iv, String url,
			int width, int height, Map img) {
		Picasso.with(context).load(getImgUrl(url, width, height, img)).into(iv);
	}

	/**
	 * 裁剪为圆形
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		// The side of the output square is the shorter side: a 200×300 bitmap gives size 200, left
		// 0 and top 50, so rows 50 to 249 of the source are used.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque circle is drawn first as a mask; SRC_IN then keeps bitmap pixels only where
		// the circle is, and ARGB_8888 lets the corners stay transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	public static Bitmap drawableToBitmapByBD(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	public static Drawable bitmapToDrawableByBD(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}

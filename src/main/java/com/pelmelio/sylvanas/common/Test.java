/*
 * Logs a drawable's intrinsic size and its bitmap's byte size, and decodes a raw resource into a
 * Bitmap with a 16-bit pixel format; the two methods share no state and neither calls the other.
 */
package com.pelmelio.sylvanas.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

public class Test {

	
	
	private void testBitmapSize() {
		ImageView imageview = null;

		Drawable image = imageview.getDrawable();
		int bitmapwidth = image.getIntrinsicWidth();
		int bitmapHeight = image.getIntrinsicHeight();
		Log.v("Testresult", "bitmapwidth= " + bitmapwidth + " bitmapHeight= "
				+ bitmapHeight);

		Bitmap bm = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
		// Bitmap.getByteCount exists only from API level 12, so older devices compute the size as
		// bytes per row times rows; for example, 100 rows of 400 bytes give 40000.
		if (android.os.Build.VERSION.SDK_INT < 12)
			Log.v("Testresult", "bitmap bytes are" + bm.getRowBytes()
					* bm.getHeight());
		else
			Log.v("Testresult", "bitmap bytes are" + bm.getByteCount());

		if (android.os.Build.VERSION.SDK_INT < 12)
			Log.v("Testresult", "bitmap bytes are" + bm.getRowBytes()
					* bm.getHeight());
		else
			Log.v("Testresult", "bitmap bytes are" + bm.getByteCount());
	}

	/**
	 * Opens the raw resource as a stream and decodes it in one pass; BitmapFactory returns null
	 * when the stream cannot be decoded. With RGB_565 each pixel takes 2 bytes instead of 4, so a
	 * 100x100 image needs 20000 bytes rather than 40000, but it has no alpha channel.
	 */
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// 温馨提示：这里解码的时候使用优化过的解码方法，
		// 输出流解码把这个属性Options opt中的inPreferredConfig
		// 改成Bitmap.Config.RGB_565而不是现在这个Bitmap.Config.ARGB_8888,从而达到了优化的目的.

		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		// Asks the decoder to allow the pixel memory to be purged and rebuilt from the kept input;
		// newer platforms ignore this flag and inInputShareable.
		opt.inPurgeable = true;

		opt.inInputShareable = true;

		// 获取资源图片

		InputStream is = context.getResources().openRawResource(resId);

		return BitmapFactory.decodeStream(is, null, opt);

	}
}

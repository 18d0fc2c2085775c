/*
 * Turns an HTML string into styled text on a worker thread, fetching each embedded image over the
 * network and centering it horizontally at screen width. It then sets the text, with autolinks and
 * clickable links, on the TextView on the UI thread. The parsed text goes from the background step
 * to the UI step through a shared field. Tags the parser does not know are only logged.
 */
package com.pelmelio.sylvanas.common.async;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.XMLReader;

public class LoadHtmlAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = LoadHtmlAsyncTask.class.getSimpleName();
	String source;
	TextView tvHtml;
	Activity context;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs these two in that order.
	 */
	Spanned result;

	public LoadHtmlAsyncTask(String source, TextView tvHtml, Activity context) {
		super();
		this.source = source;
		this.tvHtml = tvHtml;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Html.fromHtml calls imgGetter synchronously for each image tag, and each call opens a
		// URL connection, so this parsing has to stay off the UI thread.
		result = Html.fromHtml(source, imgGetter, new HtmlTagHandler());
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// The autolink mask is set before the text and the movement method after it, so the links
		// in the parsed spans respond to taps.
		ViewUtils.setAutoLinkMask(tvHtml, context);
		tvHtml.setText(result);
		tvHtml.setMovementMethod(LinkMovementMethod.getInstance());
		super.onPostExecute(aVoid);
	}

	/**
	 * Returns null when the image cannot be fetched or decoded, so Html shows no image for that
	 * tag.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable d = null;

			// The screen size in pixels is passed on to build the image address and is used
			// afterwards for centering.
			int[] whArr = DensityUtils.getScreenWHpx(context);
			int screenWidth = whArr[0];
			int screenHeight = whArr[1];

			try {
				String url = ImageUtils.getImgUrl(source, screenWidth,
						screenHeight, null);

				URLConnection conn = new URL(url).openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				d = Drawable.createFromStream(is, "111");
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// image could not be loaded or decoded
			if (d == null) {
				return null;
			}

			Log.e(TAG, "d.getIntrinsicWidth() = " + d.getIntrinsicWidth()
					+ " | " + d.getIntrinsicHeight());
			// center the image horizontally on the screen
			int left = (int) ((screenWidth - d.getIntrinsicWidth()) / 2.00);
			// Centering example: a screen 1080 wide and an image 400 wide give left = (1080 - 400)
			// / 2.00 = 340 and right = 740. An image wider than the screen gets a negative left.
			int right = left + d.getIntrinsicWidth();
			// The top stays 0 and the height is the image's intrinsic height, so there is no
			// vertical scaling.
			d.setBounds(left, 0, right, d.getIntrinsicHeight());
			return d;
		}

	};

	/**
	 * Only logs the tag names that Html does not handle itself; such tags add no styling to the
	 * output.
	 */
	public class HtmlTagHandler implements Html.TagHandler {

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {

			Log.d(TAG, "tag=[" + tag + "]");

		}
	}

}

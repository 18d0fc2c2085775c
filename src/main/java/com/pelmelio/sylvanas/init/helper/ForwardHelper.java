/*
 * Starts detail screens. The item and album routes build an intent at once, passing pageFlag and
 * the id under the key "objectId". The idea route first requests "/api/topic/info" with a progress
 * dialog showing, then loads the topic's banner through Picasso into a Target held in a static
 * field. When that load succeeds or fails, it opens the immersion details screen with the loaded
 * bitmap or a default background.
 */
package com.pelmelio.sylvanas.init.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.item.activity.AlbumDetailActivity;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.item.helper.TopicImmersionDetailsHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

public class ForwardHelper {
	/**
	 * Picasso holds its targets weakly, so this static field keeps the pending Target reachable
	 * until a callback clears it; a second idea request before the first load finishes replaces
	 * it.
	 */
	static Target target;
	
	/** 跳转单品详情页 */
	public static void forwardToGiftDetail(Context context, String objectId, String pageFlag) {
		Intent intent = new Intent(context, ItemDetailActivity_.class);
		Bundle bundle = new Bundle();
		bundle.putString("pageFlag", pageFlag);
		bundle.putString("objectId", objectId);
		intent.putExtras(bundle);		
		context.startActivity(intent);
	}
	
	/** 跳转专辑详情页 */
	public static void forwardToAlbumDetail(Context context, String albumId, String pageFlag) {
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("pageFlag", pageFlag);
		// The album id is stored under the same "objectId" key used for item details, so the
		// receiving screen reads it by that key.
		bundle.putString("objectId", albumId);
		intent.putExtras(bundle);		
		context.startActivity(intent);
	}
	
	/** 跳转灵感详情页 */
	public static void forwardToIdeaDetail(final Context context, final String topicId, 
			final String pageFlag) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("topic_id", topicId);
		
		// The dialog must be shown before the request starts, because every response path below
		// ends by stopping it.
		ProgressDialogLoader.showDefaultProgressDialog(context);
		new CommonAsyncHttpGetTask(
			requestMap,
			new WhenAsyncTaskFinished() {@SuppressWarnings("rawtypes")
			public void whenAsyncTaskFinished(Map resMap, String url) {
				// The response code is normalised to an integer string before it is compared with
				// "0".
				String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
				// The request succeeds only if the callback URL matches, the code is "0" and
				// "data" is neither null nor empty; otherwise nothing is opened and only the
				// dialog is stopped.
				if (url.equals("/api/topic/info") &&
					errno.equals("0") && resMap.get("data") != null && 
					!"".equals(NullUtils.null2String(resMap.get("data")))) {
					
					// "data" is cast to a Map, so a non-map value here would throw a
					// ClassCastException.
					String ideaPic = NullUtils.null2String(((Map) resMap.get("data")).get("banner"));
					// An empty banner skips the image load entirely, so no details screen is
					// opened for that topic.
					if (!"".equals(NullUtils.null2String(ideaPic))) {	
						// 顶部图片加载监听
						target = new Target() {
							
							@Override
							public void onPrepareLoad(Drawable placeHolderDrawable) {						}
							
							@SuppressWarnings("deprecation")
							@Override
							public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
								// A zero location, zero width and height, and an empty name are
								// passed, so the details screen gets only the topic id and the
								// drawable as real data.
								int[] startingLocation = new int[2];
								int width = 0;
								int height = 0;
								String ideaName = "";
								Drawable drawable = ImageUtils.bitmapToDrawableByBD(bitmap);															
								// The context must be an Activity, or this cast throws.
								Activity activity = (Activity) context;
								
								ProgressDialogLoader.stopProgressDialog();
								TopicImmersionDetailsHelper.startActivity(startingLocation,
										width, height, ideaName, topicId, drawable, activity);
								
								// Clearing the field releases the Target and, through it, the
								// captured context once the details screen has been started.
								target = null;
							}
							
							@SuppressWarnings("deprecation")
							@Override
							public void onBitmapFailed(Drawable errorDrawable) {
								int[] startingLocation = new int[2];
								int width = 0;
								int height = 0;
								String ideaName = "";
								// On failure a default background drawable stands in for the
								// banner, so the screen still opens.
								Drawable drawable = context.getResources().getDrawable(R.drawable.pic_default_bg);
								Activity activity = (Activity) context;
								
								ProgressDialogLoader.stopProgressDialog();
								TopicImmersionDetailsHelper.startActivity(startingLocation,
										width, height, ideaName, topicId, drawable, activity);
								
								target = null;
							}
						};
						// This starts the asynchronous load into the held Target; the screen opens
						// from its callbacks, not here.
						ImageUtils.loadImages(context, ideaPic, 100, 200, target, null);
					}
				}
				// This runs on every response, so the dialog is also closed on error codes and
				// when no banner exists.
				ProgressDialogLoader.stopProgressDialog();
			}}, 
			"/api/topic/info", 
			context).execute();
	}
}

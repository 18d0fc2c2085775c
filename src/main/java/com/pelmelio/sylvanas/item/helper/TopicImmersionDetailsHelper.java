/*
 * Opens the topic immersion screen with a thumbnail and its on-screen bounds. The drawable travels
 * through the static PictureData.thumbnail, which holds one thumbnail, so each call replaces the
 * last. The position, size and orientation travel as extras keyed with the PACKAGE_NAME prefix,
 * while topicName and topicId use plain keys.
 */
package com.pelmelio.sylvanas.item.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelmelio.sylvanas.item.activity.TopicImmersionDetailsActivity;
import com.pelmelio.sylvanas.item.cache.PictureData;

/**
 * 打开沉浸式专题页：缩略图放进 PictureData(须为 BitmapDrawable)，它在屏幕上的位置和大小作为 extras，
 * 专题页从那里放大进入。
 */
public class TopicImmersionDetailsHelper {
	/**
	 * The receiving screen must read the extras with the same prefixed strings.
	 */
	private static final String PACKAGE_NAME = "com.pelmelio.sylvanas";

	public static void startActivity(int[] screenLocation, int width, int height,
			String topicName, String topicId, Drawable thumbnail, Activity activity) {
		PictureData.thumbnail = thumbnail;
		Intent intent = new Intent(activity, TopicImmersionDetailsActivity.class);
		intent.putExtra(PACKAGE_NAME + ".left", screenLocation[0]);
		intent.putExtra(PACKAGE_NAME + ".top", screenLocation[1]);
		intent.putExtra(PACKAGE_NAME + ".width", width);
		intent.putExtra(PACKAGE_NAME + ".height", height);
		intent.putExtra(PACKAGE_NAME + ".orientation",
				activity.getResources().getConfiguration().orientation);
		intent.putExtra("topicName", topicName);
		intent.putExtra("topicId", topicId);
		activity.startActivity(intent);
		// 由专题页自己的动画接管
		activity.overridePendingTransition(0, 0);
	}
}

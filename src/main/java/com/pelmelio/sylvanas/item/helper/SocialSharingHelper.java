/*
 * ToShareOnclickListener is an inner class, so it must be created from a SocialSharingHelper
 * instance, and it reads that instance's title and content.
 */
package com.pelmelio.sylvanas.item.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmelio.sylvanas.R;

/**
 * 分享：用系统的分享面板(ACTION_SEND, text/plain)发出标题和内容，内容里已带链接。
 * 点击时才读分享信息，所以监听可以先于 setShareInfo 创建。
 */
public class SocialSharingHelper {
	String content;
	String title;

	// imageUrl 和 targetUrl 在纯文本分享中不用：targetUrl 已写进 content
	public void setShareInfo(String content, String title, String imageUrl, String targetUrl,
			Activity activity) {
		// Each call overwrites the earlier values. The activity argument is not stored; the
		// listener uses its own activity.
		this.content = content;
		this.title = title;
	}

	public class ToShareOnclickListener implements View.OnClickListener {
		Activity activity;

		public ToShareOnclickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			// createChooser shows the picker every time, titled with the item_share string.
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.item_share)));
		}
	}
}

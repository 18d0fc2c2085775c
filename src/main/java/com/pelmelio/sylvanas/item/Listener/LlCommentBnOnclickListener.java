/*
 * Holds the host activity, object type, object id and request code given at construction, and on
 * each click starts the comment screen with them. The result comes back to that host's
 * onActivityResult under requestCode.
 */
package com.pelmelio.sylvanas.item.Listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmelio.sylvanas.item.activity.CommentActivity;

/** 评论按钮：打开评论页，CommentActivity 读取 object_type、object_id */
public class LlCommentBnOnclickListener implements View.OnClickListener {
	Activity activity;
	String objectType;
	String objectId;
	int requestCode;

	public LlCommentBnOnclickListener(Activity activity, String objectType, String objectId, int requestCode) {
		this.activity = activity;
		this.objectType = objectType;
		this.objectId = objectId;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("object_type", objectType);
		bundle.putString("object_id", objectId);
		intent.putExtras(bundle);
		// startActivityForResult is used rather than startActivity, so the host can tell by
		// requestCode which object's comment screen returned.
		activity.startActivityForResult(intent, requestCode);
	}
}

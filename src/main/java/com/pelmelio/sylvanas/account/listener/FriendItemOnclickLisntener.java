/*
 * Opens the friend's page for one friend: a click starts FriendAccountActivity from the stored
 * activity, passing the id, name and avatar that were given when the listener was built.
 */
package com.pelmelio.sylvanas.account.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmelio.sylvanas.account.activity.FriendAccountActivity;

/** 打开好友主页：FriendAccountActivity 读取 userId、userName、url(头像) */
public class FriendItemOnclickLisntener implements View.OnClickListener {
	String username;
	String avatar;
	String id;
	Activity activity;

	public FriendItemOnclickLisntener(String username, String avatar, String id, Activity activity) {
		this.username = username;
		this.avatar = avatar;
		this.id = id;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A new Intent and Bundle are built on every click, so each tap starts one more screen
		// with the same values.
		Intent intent = new Intent(activity, FriendAccountActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userId", id);
		bundle.putString("userName", username);
		bundle.putString("url", avatar);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}

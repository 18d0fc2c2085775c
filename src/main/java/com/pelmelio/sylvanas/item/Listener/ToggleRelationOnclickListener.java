/*
 * On each click, builds a one-entry request map and, only when the login check returns true, sends
 * it as an asynchronous POST whose reply goes to the callback given at construction. The listener
 * keeps no follow state of its own, so the callback alone decides what the reply means for the
 * view.
 */
package com.pelmelio.sylvanas.item.Listener;

import android.app.Activity;
import android.view.View;

import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.init.helper.LoginStatusDetector;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注/取消关注：type 为 item、topic、album 或 user，POST /api/people/do_{type}_follow，
 * 参数 {type}_id；回复 data.has_relation 交给 callback 更新视图
 */
public class ToggleRelationOnclickListener implements View.OnClickListener {
	String type;
	String objectId;
	Activity activity;
	WhenAsyncTaskFinished callback;

	public ToggleRelationOnclickListener(String type, String objectId, Activity activity,
			WhenAsyncTaskFinished callback) {
		this.type = type;
		this.objectId = objectId;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// Example: type "topic" gives the key "topic_id" and the path
		// "/api/people/do_topic_follow". type is used as given, so any other string builds a
		// matching key and path.
		requestMap.put(type + "_id", objectId);
		/** 检测登录态 */
		if (LoginStatusDetector.checkLoginStatus(activity))
			new CommonAsyncHttpPostTask(requestMap, callback,
					"/api/people/do_" + type + "_follow", activity).execute();
	}
}

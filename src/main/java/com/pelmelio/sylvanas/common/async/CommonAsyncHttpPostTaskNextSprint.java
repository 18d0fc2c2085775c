/*
 * Typed POST to a path under the fixed API root. It sends the request map and the stored token,
 * converts the JSON reply into an instance of clazz, and passes that object with the path to the
 * callback on the UI thread. The result is null for a blank reply or an IOException.
 */
package com.pelmelio.sylvanas.common.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmelio.sylvanas.common.net.OkHttpUtil;
import com.pelmelio.sylvanas.common.utils.JSONUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共的异步Post请求 使得使用Post请求的方式更加简单
 * 
 */
public class CommonAsyncHttpPostTaskNextSprint extends
		AsyncTask<Void, Void, Object> {

	private static final String TAG = "CommonAsyncHttpPostTask";

	Map requestMap;
	WhenAsyncTaskFinishedNextSprint whenAsyncTaskFinished;
	String urlPath;
	Context context;
	Class clazz;

	public CommonAsyncHttpPostTaskNextSprint(Map requestMap,
			WhenAsyncTaskFinishedNextSprint whenAsyncTaskFinished,
			String urlPath, Context context, Class clazz) {
		super();
		this.requestMap = requestMap;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.urlPath = urlPath;
		this.context = context;
		this.clazz = clazz;
	}

	@Override
	protected Object doInBackground(Void... params) {

		// Stays null unless a non-blank reply was converted, so callbacks must check for null.
		Object obj = null;
		try {
			// The token is read on the worker thread when the task runs, not when it is
			// constructed.
			String token = SharedPreferencesUtils.getUserInfoPreferences(
					context, "token");
			requestMap = requestMap == null ? new HashMap() : requestMap;


			// The root is prepended to urlPath, so the caller gives only the path.
			String url = "http://api.example" + urlPath;
			String responseStr = OkHttpUtil.sendPostRequest(url, requestMap,
					token);
			if (!StringUtils.isBlank(responseStr)) {
				obj = JSONUtils.readJson2Entity(responseStr, clazz);
				Log.d(TAG, "转换后数据 clazz=[" + clazz + "] obj=[" + obj + "]");
			}
		} catch (IOException ioexception) {
			Log.e(TAG, "网络连接异常...");
			ioexception.printStackTrace();
		}

		return obj;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (whenAsyncTaskFinished != null) {
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, urlPath);
		}
	}
}

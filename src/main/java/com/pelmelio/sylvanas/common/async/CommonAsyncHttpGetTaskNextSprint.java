/*
 * Typed variant of the GET task: it builds the address from a root, which can be replaced through
 * the second constructor, plus the path and its parameters. It sends the stored token and converts
 * the JSON reply into an instance of the class supplied by the caller. The callback always runs on
 * the UI thread with the path. It receives null when no class was given, when the reply is blank,
 * or when the connection fails.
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
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 公共的异步Get请求 使得使用Get请求的方式更加简单
 * 
 */
public class CommonAsyncHttpGetTaskNextSprint extends AsyncTask<Void, Void, Object> {

	private static final String TAG = CommonAsyncHttpGetTaskNextSprint.class
			.getSimpleName();

	Map requestMap;
	WhenAsyncTaskFinishedNextSprint whenAsyncTaskFinished;
	String urlPath;
	Context context;
	/**
	 * Target type for the JSON conversion; a null value skips the conversion altogether.
	 */
	Class clazz;
	/**
	 * Default root, prepended to urlPath unless the six-argument constructor replaces it.
	 */
	String urlRoot = "http://api.example";

	public CommonAsyncHttpGetTaskNextSprint(Map requestMap,
			WhenAsyncTaskFinishedNextSprint whenAsyncTaskFinished,
			String urlPath, Context context, Class clazz) {
		super();
		this.requestMap = requestMap;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.urlPath = urlPath;
		this.context = context;
		this.clazz = clazz;
	}

	/**
	 * Same as the five-argument constructor, but requests go to urlRoot instead of the default
	 * root, so other hosts can be reached with the same flow.
	 */
	public CommonAsyncHttpGetTaskNextSprint(Map requestMap,
			WhenAsyncTaskFinishedNextSprint whenAsyncTaskFinished,
			String urlPath, Context context, Class clazz, String urlRoot) {
		super();
		this.requestMap = requestMap;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.urlPath = urlPath;
		this.context = context;
		this.clazz = clazz;
		this.urlRoot = urlRoot;
	}

	@Override
	protected Object doInBackground(Void... params) {

		// Remains null in every case where nothing is parsed, so the callback must handle a null
		// result.
		Object obj = null;
		try {
			String token = SharedPreferencesUtils.getUserInfoPreferences(
					context, "token");
			requestMap = requestMap == null ? new HashMap() : requestMap;

			List<BasicNameValuePair> nvPairList = AsyncUtils
					.mapToNameValuePairList(requestMap);
			// The address is the root followed by the path with its attached parameters; urlRoot
			// must therefore end where urlPath begins.
			StringBuilder sb = new StringBuilder(urlRoot);
			sb.append(OkHttpUtil.attachHttpGetParams(urlPath, nvPairList));
			String responseStr = OkHttpUtil.sendGetRequest(sb.toString(), token);
			if (!StringUtils.isBlank(responseStr)) {
				// Without a target class the reply is fetched but discarded, and the result stays
				// null.
				if (clazz != null) {
					obj = JSONUtils.readJson2Entity(responseStr,clazz);
					Log.d(TAG, "转换后数据 clazz=[" + clazz + "] obj=[" + obj + "]");
				}
			}
		} catch (IOException ioexception) {
			Log.e(TAG, "网络连接异常...");
			ioexception.printStackTrace();
		}

		return obj;
	}

	@Override
	protected void onPostExecute(Object obj) {
		if (whenAsyncTaskFinished != null) {
			whenAsyncTaskFinished.whenAsyncTaskFinished(obj, urlPath);
		}
	}
}

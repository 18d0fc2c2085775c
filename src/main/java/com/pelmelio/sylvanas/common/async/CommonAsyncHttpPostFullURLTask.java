/*
 * Sends a POST to a full URL supplied by the caller, with the request map as its body and the
 * stored token. It parses the JSON reply into a Map and delivers it with the URL to the callback
 * on the UI thread. A network failure is only logged, leaving an empty map.
 */
package com.pelmelio.sylvanas.common.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmelio.sylvanas.common.net.OkHttpUtil;
import com.pelmelio.sylvanas.common.utils.GJsonUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 完全通过URL的方式进行的POST访问
 * 
 */
public class CommonAsyncHttpPostFullURLTask extends AsyncTask<Void, Void, Map> {

	private static final String TAG = "CommonAsyncHttpGetTask";

	Map requestMap;
	WhenAsyncTaskFinished whenAsyncTaskFinished;
	String urlPath;
	Context context;

	public CommonAsyncHttpPostFullURLTask(Map requestMap,
			WhenAsyncTaskFinished whenAsyncTaskFinished, String urlPath,
			Context context) {
		super();
		this.requestMap = requestMap;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.urlPath = urlPath;
		this.context = context;
	}

	@Override
	protected Map doInBackground(Void... params) {

		// An empty map is the result for both a blank reply and an IOException, so the callback
		// never gets null.
		Map resMap = new HashMap();
		try {
			requestMap = requestMap == null ? new HashMap() : requestMap;

			// The token is read from preferences on the worker thread each time the task runs.
			String token = SharedPreferencesUtils.getUserInfoPreferences(
					context, "token");
			// urlPath is used as the complete address; no root is prepended.
			String responseStr = OkHttpUtil.sendPostRequest(urlPath,
					requestMap, token);
			if (!StringUtils.isBlank(responseStr)) {
				resMap = GJsonUtils.jsonToMap(responseStr);
				Log.d(TAG, "转换后数据:" + resMap);
			}
		} catch (IOException ioexception) {
			Log.e(TAG, "网络连接异常...");
			ioexception.printStackTrace();
		}

		return resMap;
	}

	@Override
	protected void onPostExecute(Map result) {
		if (whenAsyncTaskFinished != null) {
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, urlPath);
		}
	}
}

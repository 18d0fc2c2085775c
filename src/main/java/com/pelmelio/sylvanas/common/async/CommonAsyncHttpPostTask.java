/*
 * Sends a POST to a path under the fixed API root, using the token saved in user-info preferences.
 * It checks connectivity before the request. The JSON reply becomes a Map for the callback on the
 * UI thread. When the device is offline or the request throws IOException, the map holds code
 * "nativeError" and a localized message instead, so callers can branch on the code entry.
 */
package com.pelmelio.sylvanas.common.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.net.OkHttpUtil;
import com.pelmelio.sylvanas.common.utils.GJsonUtils;
import com.pelmelio.sylvanas.common.utils.NetUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共的异步Post请求 使得使用Post请求的方式更加简单
 * 
 */
public class CommonAsyncHttpPostTask extends AsyncTask<Void, Void, Map> {

	private static final String TAG = "CommonAsyncHttpPostTask";

	Map requestMap;
	WhenAsyncTaskFinished whenAsyncTaskFinished;
	String urlPath;
	Context context;
	// Read when the request is made: a logout clears it right after.
	String token;

	public CommonAsyncHttpPostTask(Map requestMap,
			WhenAsyncTaskFinished whenAsyncTaskFinished, String urlPath,
			Context context) {
		super();
		this.requestMap = requestMap;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.urlPath = urlPath;
		this.context = context;
		// The token is fixed here, on the thread that builds the task, not in doInBackground; a
		// change to the stored token after construction does not reach this request.
		this.token = SharedPreferencesUtils.getUserInfoPreferences(context, "token");
	}

	@Override
	protected Map doInBackground(Void... params) {

		Map resMap = new HashMap();
		try {
			// The connectivity check runs first, so no request is attempted offline and the
			// callback gets the error map at once.
			if (!NetUtils.isNetworkConnected(context.getApplicationContext())) {
				resMap.put("code", "nativeError");
				resMap.put("message", context.getString(R.string.net_not_available));
				return resMap;
			}
			requestMap = requestMap == null ? new HashMap() : requestMap;


			// urlPath is relative and must begin with whatever separator follows the root.
			String url = "http://api.example" + urlPath;
			String responseStr = OkHttpUtil.sendPostRequest(url, requestMap,
					token);
			if (!StringUtils.isBlank(responseStr)) {
				resMap = GJsonUtils.jsonToMap(responseStr);
				Log.d(TAG, "转换后数据:" + resMap);
			}
		} catch (IOException ioexception) {
			// Puts the same code and message pair as the offline case, so callers handle a single
			// error shape for both.
			resMap.put("code", "nativeError");
			resMap.put("message", context.getString(R.string.net_not_available));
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

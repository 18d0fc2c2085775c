/*
 * Runs a GET in the background against a full URL supplied by the caller, with the map's entries
 * appended as request parameters. It parses the JSON reply into a Map and passes that map and the
 * same URL to the callback on the UI thread. No token is sent. A connection failure is only
 * logged, so the callback then receives an empty map, as it does for a blank reply.
 */
package com.pelmelio.sylvanas.common.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmelio.sylvanas.common.net.OkHttpUtil;
import com.pelmelio.sylvanas.common.utils.GJsonUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 完全通过URL的方式进行的GET访问
 * 
 */
public class CommonAsyncHttpGetFullURLTask extends AsyncTask<Void, Void, Map> {

	private static final String TAG = "CommonAsyncHttpGetTask";

	Map requestMap;
	WhenAsyncTaskFinished whenAsyncTaskFinished;
	String urlPath;
	Context context;

	public CommonAsyncHttpGetFullURLTask(Map requestMap,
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

		// Starts as an empty map, so the callback never gets null, whether the request fails or
		// the reply is blank.
		Map resMap = new HashMap();
		try {
			// A null request map becomes an empty one, so the pair conversion always has a map to
			// read.
			requestMap = requestMap == null ? new HashMap() : requestMap;

			List<BasicNameValuePair> nvPairList =
			AsyncUtils.mapToNameValuePairList(requestMap);
			String responseStr = OkHttpUtil.sendGetRequest(
					OkHttpUtil.attachHttpGetParams(urlPath, nvPairList));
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
		// The callback is optional; without one, the result is dropped. The URL is passed back so
		// one listener can tell concurrent requests apart.
		if (whenAsyncTaskFinished != null) {
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, urlPath);
		}
	}
}

/*
 * Blocking HTTP helpers over one shared OkHttpClient. GET and form POST requests return the
 * response body as a string and can carry a token header. Calls execute synchronously on the
 * calling thread, and Android rejects network calls on the main thread, so run them on a worker
 * thread.
 */
package com.pelmelio.sylvanas.common.net;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * OkHttp请求工具
 */
public class OkHttpUtil {

	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * 把参数以UTF-8编码拼在路径后, 不加主机
	 */
	public static String attachHttpGetParams(String urlPath,
			List<BasicNameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			// Example: the pairs (q, "a b") and (p, 1) give path?q=a+b&p=1, because URLEncoder
			// turns spaces into +.
			sb.append(sb.length() == 0 ? "" : "&")
					.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		// With no pairs the path is returned without a trailing "?".
		return sb.length() == 0 ? urlPath : urlPath + "?" + sb;
	}

	public static String sendGetRequest(String url) throws IOException {
		return sendGetRequest(url, null);
	}

	public static String sendGetRequest(String url, String token)
			throws IOException {
		return execute(builder(url, token).build());
	}

	/**
	 * 以表单提交参数; List或Map值以JSON文本提交, null值不提交
	 */
	public static String sendPostRequest(String url, Map params, String token)
			throws IOException {
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (Object key : params.keySet()) {
			Object value = params.get(key);
			if (value == null) {
				continue;
			}
			// Collections are sent as JSON text, for example a list of 1 and 2 becomes [1,2];
			// other values use String.valueOf.
			String text = value instanceof List || value instanceof Map ? new Gson()
					.toJson(value) : String.valueOf(value);
			form.add(String.valueOf(key), text);
		}
		return execute(builder(url, token).post(form.build()).build());
	}

	private static Request.Builder builder(String url, String token) {
		Request.Builder builder = new Request.Builder().url(url);
		// A null or empty token means no token header is sent.
		if (token != null && !token.equals("")) {
			builder.header("token", token);
		}
		return builder;
	}

	private static String execute(Request request) throws IOException {
		// A non-2xx status does not throw here; its body text is returned like any other.
		return client.newCall(request).execute().body().string();
	}
}

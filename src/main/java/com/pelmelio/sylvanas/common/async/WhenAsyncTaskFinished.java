/*
 * Callback that receives a finished request's response as a Map, together with the requested URL.
 */
package com.pelmelio.sylvanas.common.async;

import java.util.Map;

/**
 * 异步请求完成回调, 返回转换后的Map
 */
public interface WhenAsyncTaskFinished {

	void whenAsyncTaskFinished(Map resMap, String url);
}

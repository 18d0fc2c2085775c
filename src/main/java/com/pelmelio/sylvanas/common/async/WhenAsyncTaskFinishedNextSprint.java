/*
 * Callback that receives the converted result object, together with the URL it was requested from.
 */
package com.pelmelio.sylvanas.common.async;

/**
 * 异步请求完成回调, 返回转换后的实体; 网络或解析失败时为null
 */
public interface WhenAsyncTaskFinishedNextSprint {

	void whenAsyncTaskFinished(Object obj, String url);
}

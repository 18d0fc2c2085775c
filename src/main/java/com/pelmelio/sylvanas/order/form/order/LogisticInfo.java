/*
 * Reads the tracking reply into two nested static classes: Data, holding ord and the step list,
 * and LogisticItem, one step as context text and a time string.
 */
package com.pelmelio.sylvanas.order.form.order;

import java.util.List;

/**
 * Response of /api/logistic/info (int code): data.ord tells the order of data.data.
 */
public class LogisticInfo
{
	/**
	 * Unlike the coupon and address replies, code is an int here, so callers compare it as a
	 * number, not as a string.
	 */
	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data
	{
		private String ord;
		private List<LogisticItem> data;

		public String getOrd() {
			return ord;
		}

		public List<LogisticItem> getData() {
			return data;
		}
	}

	public static class LogisticItem
	{
		private String context;
		private String time;

		public String getContext() {
			return context;
		}

		public String getTime() {
			return time;
		}
	}
}

/*
 * Wraps the WeChat pre-pay reply: code and message strings plus WxPrePayData, a type of this
 * package not imported here.
 */
package com.pelmelio.sylvanas.order.form.order;

/**
 * Response of /api/order/wxpay/pre/ios.
 */
public class WxPrePay
{
	private String code;
	private String message;
	private WxPrePayData data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public WxPrePayData getData() {
		return data;
	}
}

/*
 * Wraps the Alipay pre-pay reply: code and message strings plus AliPrePayData, a type of this
 * package not imported here.
 */
package com.pelmelio.sylvanas.order.form.order;

/**
 * Response of /api/order/alipay/pre.
 */
public class AliPrePay
{
	private String code;
	private String message;
	private AliPrePayData data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public AliPrePayData getData() {
		return data;
	}
}

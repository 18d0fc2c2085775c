/*
 * Holds the activation reply as two strings, a code and a message, with no payload.
 */
package com.pelmelio.sylvanas.order.form.coupon;

/**
 * Response of /api/order/coupon/activate.
 */
public class ActivateCoupon
{
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

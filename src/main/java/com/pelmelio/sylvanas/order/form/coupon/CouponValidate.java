/*
 * Reply to a coupon check: code and message strings plus a PriceSet, a type of this same package
 * since no import names it.
 */
package com.pelmelio.sylvanas.order.form.coupon;

/**
 * Response of /api/order/coupon_validate: data holds the prices with the coupon applied.
 */
public class CouponValidate
{
	private String code;
	private String message;
	private PriceSet data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public PriceSet getData() {
		return data;
	}
}

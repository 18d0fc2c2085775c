/*
 * Reply holding a code string and the coupons the user may apply, as a list in the server's order.
 */
package com.pelmelio.sylvanas.order.form.coupon;

import java.util.List;

/**
 * Response of /api/order/coupon/my_available_list.
 */
public class CouponListData
{
	private String code;
	private List<Coupon> data;

	public String getCode() {
		return code;
	}

	public List<Coupon> getData() {
		return data;
	}
}

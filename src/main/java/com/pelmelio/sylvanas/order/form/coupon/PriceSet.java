/*
 * Serializable holder for three int amounts, each read and written on its own. Nothing here keeps
 * price, coupon_price and pay_price consistent with each other, so callers must set all three.
 */
package com.pelmelio.sylvanas.order.form.coupon;

import java.io.Serializable;

/**
 * File: PriceSet.java
 */
public class PriceSet implements Serializable
{
	/**
	 * Declared int, so an amount left unset reads as 0 rather than null.
	 */
	private int coupon_price;
	private int pay_price;
	private int price;

	public int getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(int coupon_price) {
		this.coupon_price = coupon_price;
	}

	public int getPay_price() {
		return pay_price;
	}

	public void setPay_price(int pay_price) {
		this.pay_price = pay_price;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}

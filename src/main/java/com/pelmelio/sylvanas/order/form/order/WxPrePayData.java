/*
 * Pairs an order number with a WxPayConfig through plain getters and setters. toString quotes the
 * order number and prints the config through its own toString.
 */
package com.pelmelio.sylvanas.order.form.order;

public class WxPrePayData
{
	private String order_no;
	private WxPayConfig pay_config;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public WxPayConfig getPay_config() {
		return pay_config;
	}

	public void setPay_config(WxPayConfig pay_config) {
		this.pay_config = pay_config;
	}

	@Override
	public String toString() {
		return "WxPrePayData{" +
				"order_no='" + order_no + '\'' +
				", pay_config=" + pay_config +
				'}';
	}
}

/*
 * Pairs an order number with an AliPayConfig through plain getters and setters. toString shows the
 * order number in quotes and the config through its own toString.
 */
package com.pelmelio.sylvanas.order.form.order;

/**
 * File: AliPrePayData.java
 */
public class AliPrePayData
{
	private String order_no;
	private AliPayConfig pay_config;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public AliPayConfig getPay_config() {
		return pay_config;
	}

	public void setPay_config(AliPayConfig pay_config) {
		this.pay_config = pay_config;
	}

	@Override
	public String toString() {
		return "AliPrePayData{" +
				"order_no='" + order_no + '\'' +
				", pay_config=" + pay_config +
				'}';
	}
}

/*
 * Mutable order record with getters and setters for the number and both amounts, but only setters
 * for title and quantity, so those two can be filled yet are read back only through toString.
 */
package com.pelmelio.sylvanas.order.form.order;

import java.io.Serializable;

/**
 * An order to pay: travels as the "order" extra and as JSON in the cache pref order_json_str.
 * Amounts are ints in cents.
 */
public class Order implements Serializable
{
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape; adding or
	 * removing a field changes it and breaks reading an Order serialized before the change.
	 */
	private String order_no;
	private int price;
	private int pay_price;
	private String title;
	private int quantity;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPay_price() {
		return pay_price;
	}

	public void setPay_price(int pay_price) {
		this.pay_price = pay_price;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@Override
	public String toString() {
		return "Order{" +
				"order_no='" + order_no + '\'' +
				", price=" + price +
				", pay_price=" + pay_price +
				", title='" + title + '\'' +
				", quantity=" + quantity +
				'}';
	}
}

/*
 * Holds the order-creation reply: code and message strings and the new Order. toString nests the
 * Order's own toString, so one call prints every field of both.
 */
package com.pelmelio.sylvanas.order.form.order;

/**
 * Response of /api/order/create: data is the new order.
 */
public class CreateOrder
{
	private String code;
	private String message;
	private Order data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Order getData() {
		return data;
	}

	@Override
	public String toString() {
		return "CreateOrder{" +
				"code='" + code + '\'' +
				", message='" + message + '\'' +
				", data=" + data +
				'}';
	}
}

/*
 * Getters only. message carries the server's text alongside code; both are Strings.
 */
package com.pelmelio.sylvanas.order.form;

/**
 * Response of /api/order/item_validate: code "0" means the items can be ordered.
 */
public class ItemValidate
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

/*
 * One reply shape serves three calls: read code first, then check data for null before using it.
 */
package com.pelmelio.sylvanas.order.form.address;

/**
 * Response of /api/address/default, /add and /modify; data is the address (may be null).
 */
public class DefaultAddress
{
	private String code;
	private Address data;

	public String getCode() {
		return code;
	}

	public Address getData() {
		return data;
	}
}

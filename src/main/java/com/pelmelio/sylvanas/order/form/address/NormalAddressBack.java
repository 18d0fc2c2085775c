/*
 * Holds only the reply code string; any other keys in the reply are left unread.
 */
package com.pelmelio.sylvanas.order.form.address;

/**
 * Response of /api/address/delete: only the code is read.
 */
public class NormalAddressBack
{
	private String code;

	public String getCode() {
		return code;
	}
}

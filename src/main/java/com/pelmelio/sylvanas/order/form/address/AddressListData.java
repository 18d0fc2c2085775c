/*
 * Holds the addresses read from the list reply; the field keeps the reply's key name.
 */
package com.pelmelio.sylvanas.order.form.address;

import java.util.List;

/**
 * Payload of /api/address/list.
 */
public class AddressListData
{
	private List<Address> address_list;

	public List<Address> getAddress_list() {
		return address_list;
	}
}

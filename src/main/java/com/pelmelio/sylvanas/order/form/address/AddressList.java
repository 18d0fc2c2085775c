/*
 * Pairs a string code with an AddressListData value through plain getters and setters. toString
 * prints both fields, and the nested part comes from AddressListData's own toString.
 */
package com.pelmelio.sylvanas.order.form.address;

public class AddressList
{
	private String code;

	private AddressListData data;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public AddressListData getData()
	{
		return data;
	}

	public void setData(AddressListData data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		return "AddressList{" +
				"code='" + code + '\'' +
				", data=" + data +
				'}';
	}
}

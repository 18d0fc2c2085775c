/*
 * A delivery address with setters for every field except id. The id therefore comes only from
 * deserialization, while all other fields can be edited on the client.
 */
package com.pelmelio.sylvanas.order.form.address;

import java.io.Serializable;

/**
 * A delivery address; Serializable, so it can travel as the "address" extra.
 */
public class Address implements Serializable
{
	/**
	 * There is no setter, so an address built on the client keeps id null.
	 */
	private String id;
	private String real_name;
	private String phone;
	private String province;
	private String city;
	private String county;
	private String address;
	private String post_code;

	public String getId() {
		return id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost_code() {
		return post_code;
	}

	public void setPost_code(String post_code) {
		this.post_code = post_code;
	}

	/**
	 * Prints every field in declaration order and shows a null as null inside the quotes; for
	 * example, an address built on the client prints id='null'.
	 */
	@Override
	public String toString() {
		return "Address{" +
				"id='" + id + '\'' +
				", real_name='" + real_name + '\'' +
				", phone='" + phone + '\'' +
				", province='" + province + '\'' +
				", city='" + city + '\'' +
				", county='" + county + '\'' +
				", address='" + address + '\'' +
				", post_code='" + post_code + '\'' +
				'}';
	}
}

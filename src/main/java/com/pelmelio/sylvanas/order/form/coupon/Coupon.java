/*
 * Read-only coupon record with getters and no setters, so nothing in this class changes a field
 * once the reader has filled it.
 */
package com.pelmelio.sylvanas.order.form.coupon;

import java.io.Serializable;

/**
 * A coupon; Serializable for the "coupon" extra. id is a primitive, because callers compare ids
 * with == after a Bundle round trip.
 */
public class Coupon implements Serializable
{
	private int id;
	private String title;
	private String remark;
	private String valid_to_date;
	/**
	 * The getter is isIs_used because the field itself begins with is_, so callers must use that
	 * exact name.
	 */
	private boolean is_used;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getRemark() {
		return remark;
	}

	public String getValid_to_date() {
		return valid_to_date;
	}

	public boolean isIs_used() {
		return is_used;
	}
}

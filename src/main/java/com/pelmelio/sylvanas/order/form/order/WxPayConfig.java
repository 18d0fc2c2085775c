/*
 * Holds the server-issued WeChat payment parameters as read-only strings, timestamp included,
 * which stays a string exactly as sent.
 */
package com.pelmelio.sylvanas.order.form.order;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay_config, the fields of a PayReq.
 */
public class WxPayConfig
{
	private String appid;
	private String partnerid;
	private String prepayid;
	// "package" is a Java keyword, so the key is mapped by name
	@SerializedName("package")
	private String packageValue;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	/**
	 * The getter is getPackage while the field is packageValue; Gson maps the JSON key through the
	 * annotation, not through this method name.
	 */
	public String getPackage() {
		return packageValue;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}

/*
 * Holds three read-only strings from the server's reply; no code here builds or checks the
 * signature, it only stores what was sent.
 */
package com.pelmelio.sylvanas.order.form.order;

/**
 * Alipay pay_config: the order text signed by the server, its sign and sign_type.
 */
public class AliPayConfig
{
	private String plaintext;
	private String sign;
	private String sign_type;

	public String getPlaintext() {
		return plaintext;
	}

	public String getSign() {
		return sign;
	}

	public String getSign_type() {
		return sign_type;
	}
}

/*
 * Keeps the text between the first "resultStatus={" and the next "}" after it; if either is
 * missing, the status stays empty.
 */
package com.pelmelio.sylvanas.order.form.order;

/**
 * Reads the status out of the Alipay SDK's answer "resultStatus={9000};memo={..};result={..}".
 * The status is "" when absent, never null.
 */
public class PayResult
{
	private String resultStatus = "";

	public PayResult(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start >= 0) {
			// For "resultStatus={ab};memo={}" the key is found at 0, start moves past its 14
			// characters to 14, the brace is at 16, and substring gives "ab".
			start += key.length();
			int end = rawResult.indexOf("}", start);
			if (end >= 0) {
				resultStatus = rawResult.substring(start, end);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}

// Stand-in for the WeChat SDK (not served here): the answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	/**
	 * ERR_SENT_FAILED (-3) and ERR_UNSUPPORT (-5) of the WeChat SDK are absent here.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	// Extras the response travels in to the app's wxapi activity.
	public static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_ERR_CODE = "_wxapi_errcode";
	private static final String KEY_ERR_STR = "_wxapi_errstr";
	private static final String KEY_TRANSACTION = "_wxapi_transaction";

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt(KEY_TYPE, getType());
		b.putInt(KEY_ERR_CODE, errCode);
		b.putString(KEY_ERR_STR, errStr);
		b.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle b) {
		errCode = b.getInt(KEY_ERR_CODE);
		errStr = b.getString(KEY_ERR_STR);
		transaction = b.getString(KEY_TRANSACTION);
	}
}

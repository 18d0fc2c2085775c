// Stand-in for the WeChat SDK (not served here): the answer to a payment request (errCode 0 = paid).
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	/**
	 * No prepayId or extData, unlike the WeChat SDK's PayResp.
	 */
	public PayResp() {
	}

	public PayResp(Bundle b) {
		fromBundle(b);
	}

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}

// Stand-in for the WeChat SDK (not served here). It refuses: a sign-in is denied (ERR_AUTH_DENIED),
// a payment is not made (ERR_USER_CANCEL). As with the real SDK, the answer comes back by starting
// the app's <package>.wxapi.WXEntryActivity (sign-in) or WXPayEntryActivity (payment), which passes
// its intent to handleIntent. Only a test's own call to the static setters changes the next answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static String authCode;
	private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	private static boolean installed = true;

	// Tests only: the next sign-in is granted with this code.
	public static void nextAuthCode(String code) {
		authCode = code;
	}

	// Tests only: the next payment answers this errCode (0 = paid).
	public static void nextPayErrCode(int errCode) {
		payErrCode = errCode;
	}

	// Tests only: whether the WeChat app counts as installed.
	public static void setWXAppInstalled(boolean wxAppInstalled) {
		installed = wxAppInstalled;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				BaseResp resp;
				String entry;
				if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.state = ((SendAuth.Req) req).state;
					auth.code = authCode;
					auth.errCode = authCode != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_AUTH_DENIED;
					authCode = null;
					resp = auth;
					entry = ".wxapi.WXEntryActivity";
				} else if (req instanceof PayReq) {
					resp = new PayResp();
					resp.errCode = payErrCode;
					payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					entry = ".wxapi.WXPayEntryActivity";
				} else {
					return false;
				}
				resp.transaction = req.transaction;
				Bundle b = new Bundle();
				resp.toBundle(b);
				Intent intent = new Intent().setClassName(context, context.getPackageName() + entry);
				intent.putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent.getExtras();
				int type = b == null ? 0 : b.getInt(BaseResp.KEY_TYPE);
				if (type == ConstantsAPI.COMMAND_SENDAUTH) {
					handler.onResp(new SendAuth.Resp(b));
				} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
					handler.onResp(new PayResp(b));
				} else {
					return false;
				}
				return true;
			}
		};
	}
}

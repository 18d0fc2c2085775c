/*
 * Relays the WeChat payment answer to the pay result page and closes itself; only a PayResp is
 * acted on, and any other answer is dropped.
 */
package com.pelmelio.sylvanas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelio.sylvanas.order.activity.OrderPayResultActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调: 打开支付结果页("resultCode" "0"成功, "-1"失败)。订单由结果页从缓存
 * "order_json_str"读取(OrderPayActivity在发起支付前已保存)。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof PayResp) {
			Intent intent = new Intent(this, OrderPayResultActivity.class);
			// Every non-zero errCode collapses to "-1", so the result page can only tell success
			// from everything else.
			intent.putExtra("resultCode", resp.errCode == 0 ? "0" : "-1");
			startActivity(intent);
		}
	}
}

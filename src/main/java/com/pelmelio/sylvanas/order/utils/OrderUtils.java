/*
 * Maps a numeric order status to a localized label taken from the app's string resources.
 */
package com.pelmelio.sylvanas.order.utils;

import android.content.Context;
import android.content.res.Resources;

import com.pelmelio.sylvanas.R;

public class OrderUtils {
	/** 订单-->订单状态 */
	public static String getOrderState(Context context, int status) {
		// Any status other than 0, 10, 20, 30 or 40 falls through the switch and returns this
		// empty string. Statuses 20 and 30 share one label.
		String result = "";
		Resources reso = context.getResources();
		switch (status) {
		case 0:
			result = reso.getString(R.string.order_manager_cancel);
			break;
		case 10:
			result = reso.getString(R.string.order_manager_for_pay);
			break;
		case 20:
		case 30:
			result = reso.getString(R.string.order_manager_for_receive);
			break;
		case 40:
			result = reso.getString(R.string.order_manager_done);
			break;
		}
		return result;
	}
}

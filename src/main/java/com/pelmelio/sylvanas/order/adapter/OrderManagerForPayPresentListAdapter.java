/*
 * Adds nothing to its base class. Its rows are drawn exactly as OrderManagerPresentBaseListAdapter
 * draws them.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.content.Context;

import com.pelmelio.sylvanas.order.form.order.OrderListItem;

import java.util.List;

/**
 * 订单管理里面待支付的  里面的  礼物列表   
 */
public class OrderManagerForPayPresentListAdapter extends
		OrderManagerPresentBaseListAdapter {

	
	public OrderManagerForPayPresentListAdapter(Context context,
			List<OrderListItem.Item> items) {
		super(context, items);
	}

}

/*
 * Adds nothing to its base. Its present rows are drawn exactly as in
 * OrderManagerPresentBaseListAdapter.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.content.Context;

import com.pelmelio.sylvanas.order.form.order.OrderListItem;

import java.util.List;

/**
 * 订单管理的 礼物领取界面 的 礼物列表  的数据适配器
 */
public class OrderManagerForReceivePresentListAdapter extends
		OrderManagerPresentBaseListAdapter {
	
	public OrderManagerForReceivePresentListAdapter(Context context,
			List<OrderListItem.Item> items) {
		super(context, items);
	}
}

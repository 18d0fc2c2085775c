/*
 * Adds no behaviour of its own. Its rows come entirely from OrderManagerPresentBaseListAdapter.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.content.Context;

import com.pelmelio.sylvanas.order.form.order.OrderListItem;

import java.util.List;

public class OrderManagerPayDonePresentListAdapter extends OrderManagerPresentBaseListAdapter {
	
	public OrderManagerPayDonePresentListAdapter(Context context, List<OrderListItem.Item> items) {
		super(context, items);
	}
	
}

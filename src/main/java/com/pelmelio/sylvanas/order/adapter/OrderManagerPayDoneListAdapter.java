/*
 * Fills the rows of the paid tab. It matches the receive tab: on inflation it hides the pay button
 * and its icon and turns the amount text black, and on each bind it shows the amount paid and
 * fills the nested present list.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.app.Activity;
import android.view.View;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;

public class OrderManagerPayDoneListAdapter extends OrderManagerBaseListAdapter {

	public OrderManagerPayDoneListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void updatePresentLayout(ViewHolder holder) {
		// The base hook is called first, so any styling it adds runs before the overrides below.
		super.updatePresentLayout(holder);
		
		holder.tvGoAndPay.setVisibility(View.GONE);
		holder.ivGoAndPay.setVisibility(View.GONE);
		holder.tvNeedToPay.setTextColor(activity.getResources().getColor(R.color.black));
	}
	
	@Override
	protected void updateView(ViewHolder holder, int position) {
		super.updateView(holder, position);
		
		OrderListItem.Order order = (OrderListItem.Order) getItem(position);
		OrderManagerPayDonePresentListAdapter presentListAdapter = new OrderManagerPayDonePresentListAdapter(this.activity, order.getItems());
		holder.lvPresents.setAdapter(presentListAdapter);
		// pay_price is divided by 100.0, so 2500 is formatted as 25.0.
		holder.tvNeedToPay.setText(String.format(getString(R.string.order_manager_real_pay), order.getPay_price() / 100.0));
	}
}

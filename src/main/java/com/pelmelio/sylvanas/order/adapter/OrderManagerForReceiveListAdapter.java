/*
 * Fills the rows of the receive tab. Once per inflated row it hides the pay button and its icon
 * and turns the amount text black. On every bind it shows the amount actually paid and fills the
 * nested present list.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.app.Activity;
import android.view.View;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;

public class OrderManagerForReceiveListAdapter extends
		OrderManagerBaseListAdapter {

	public OrderManagerForReceiveListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void updatePresentLayout(ViewHolder holder) {
		// These views stay hidden through recycling because this adapter never makes them visible
		// again.
		holder.tvGoAndPay.setVisibility(View.GONE);
		holder.ivGoAndPay.setVisibility(View.GONE);
		holder.tvNeedToPay.setTextColor(activity.getResources().getColor(R.color.black));
	}
	
	@Override
	protected void updateView(ViewHolder holder, int position) {
		super.updateView(holder, position);
		//添加 礼物列表
		OrderListItem.Order order = (OrderListItem.Order) getItem(position);
		OrderManagerForReceivePresentListAdapter presentListAdapter = new OrderManagerForReceivePresentListAdapter(this.activity, order.getItems());
		holder.lvPresents.setAdapter(presentListAdapter);
		// Uses the real-pay string with pay_price divided by 100.0, so 500 is formatted as 5.0.
		holder.tvNeedToPay.setText(String.format(getString(R.string.order_manager_real_pay), order.getPay_price() / 100.0));
	}

}

/*
 * Fills the rows of the pending-payment tab. On top of the base row it shows the amount to pay and
 * a nested present list, and it wires the "go and pay" button. The button keeps its default
 * visibility because updatePresentLayout is not overridden. A tap on it wraps the row's order and
 * starts the payment screen with it.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.order.activity.OrderPayActivity;
import com.pelmelio.sylvanas.order.form.order.Order;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;
import com.pelmelio.sylvanas.order.utils.OrderAdapter;

public class OrderManagerForPayListAdapter extends OrderManagerBaseListAdapter {
	
	/**
	 * One listener is shared by all rows and finds its order through the view's tag.
	 */
	private View.OnClickListener onGoAndPayClickListener = new OnGoAndPayClickListener();
	
	public OrderManagerForPayListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void updateView(ViewHolder holder, int position) {
		super.updateView(holder, position);
		OrderListItem.Order order = (OrderListItem.Order) getItem(position);
		
		// The price is divided by 100.0 before formatting, so a pay_price of 1999 is passed to the
		// format as 19.99.
		holder.tvNeedToPay.setText(String.format(getString(R.string.order_manager_need_to_pay), order.getPay_price() / 100.0));
		// A new nested adapter is built on every bind so the inner list shows this order's items
		// and not those of the recycled row's last order.
		OrderManagerPresentBaseListAdapter presentListAdapter = new OrderManagerPresentBaseListAdapter(this.activity, order.getItems());
		holder.lvPresents.setAdapter(presentListAdapter);
		
		holder.tvGoAndPay.setTag(position);
		holder.tvGoAndPay.setOnClickListener(onGoAndPayClickListener);
	}
	
	private class OnGoAndPayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent(activity, OrderPayActivity.class);
			
			OrderListItem.Order orderListItem = (OrderListItem.Order) getItem(position);
			// The list item is wrapped in an OrderAdapter, which is declared as an Order, and
			// passed under the "order" key.
			Order orderAdapter = new OrderAdapter(orderListItem);
			intent.putExtra("order", orderAdapter);
			
			activity.startActivity(intent);
		}
	}
}

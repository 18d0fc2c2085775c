/*
 * Provides the shared row logic for the order-management lists, with subclasses filling in per-tab
 * details. getView inflates a row once, caches its children in a ViewHolder and calls the
 * updatePresentLayout hook only at that point; it then calls updateView on every bind. Subclasses
 * override updatePresentLayout for fixed styling and updateView for per-order content, calling
 * super first so the order number, date and click handling are set. Orders arrive through
 * setOrders. A click on a row's present area opens the order detail screen for that row's order.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.DateUtils;
import com.pelmelio.sylvanas.order.activity.OrderDetailActivity_;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;

import java.util.Date;
import java.util.List;

public abstract class OrderManagerBaseListAdapter extends BaseAdapter {
	
	protected Activity activity;
	protected List<OrderListItem.Order> orders;
	
	/**
	 * A single listener instance serves every row. It finds its order from the position stored in
	 * the clicked view's tag.
	 */
	private View.OnClickListener onItemClickListener;
	
	public OrderManagerBaseListAdapter(Activity activity) {
		this.activity = activity;
		this.onItemClickListener = new OnItemClickListener();
	}

	@Override
	public int getCount() {
		// Before setOrders is called, or after it is given null, the list reports no rows.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders == null ? null : orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.order_manager_common_list_view_item, null);
			holder = new ViewHolder();
			
			convertView.setTag(holder);
			holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
			holder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
			holder.llPresent = (LinearLayout) convertView.findViewById(R.id.llPresent);
			holder.lvPresents = (ListView) convertView.findViewById(R.id.lvPresent);
			holder.rlPay = (RelativeLayout) convertView.findViewById(R.id.rlPay);
			holder.tvNeedToPay = (TextView) convertView.findViewById(R.id.tvNeedToPay);
			holder.tvGoAndPay = (TextView) convertView.findViewById(R.id.tvGoAndPay);
			holder.ivGoAndPay = (ImageView) convertView.findViewById(R.id.ivGoAndPay);
			// Runs only for newly inflated rows. Anything set here stays on the row through
			// recycling, so per-order values belong in updateView.
			updatePresentLayout(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		updateView(holder, position);
		return convertView;
	}
	
	protected void updatePresentLayout(ViewHolder holder) {
		
	}

	protected void updateView(ViewHolder holder, int position) {
		// Assumes orders is non-null here. getView is only reached for positions below getCount,
		// which is 0 while orders is null.
		OrderListItem.Order order = (OrderListItem.Order) getItem(position);
		
		holder.tvOrderNo.setText(String.format(getString(R.string.order_manager_order_no), order.getOrder_no()));
		
		// Parses the stored creation time and keeps only the day. A value in the form yyyy-MM-dd
		// HH:mm:ss is shown as yyyy.MM.dd.
		Date date = DateUtils.str2Date(order.getCreate_time(), "yyyy-MM-dd HH:mm:ss");
		holder.tvOrderTime.setText(String.format(getString(R.string.order_manager_time), DateUtils.date2Str(date, "yyyy.MM.dd")));
		
		// The position is rewritten on every bind because a recycled row may carry the tag of an
		// earlier position.
		holder.llPresent.setTag(position);
		holder.llPresent.setOnClickListener(onItemClickListener);
	}

	protected String getString(int id) {
		return activity.getString(id);
	}
	
	/**
	 * Only stores the list by reference. The caller must call notifyDataSetChanged for the rows to
	 * update.
	 */
	public void setOrders(List<OrderListItem.Order> orders) {
		this.orders = orders;
	}
	
	protected static class ViewHolder {
		TextView tvOrderNo;
		TextView tvOrderTime;
		LinearLayout llPresent;
		ListView lvPresents;
		RelativeLayout rlPay;
		TextView tvNeedToPay;
		TextView tvGoAndPay;
		ImageView ivGoAndPay;
	}
	
	private class OnItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads back the Integer position stored by updateView and opens the detail screen
			// with that order's number.
			int position = (Integer) v.getTag();
			OrderListItem.Order order = (OrderListItem.Order) getItem(position);
			OrderDetailActivity_.intent(activity).orderNo(order.getOrder_no()).start();
		}
	}

}

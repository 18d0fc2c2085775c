/*
 * Binds a list of logistics entries to rows that show each entry's text and time, a status icon
 * and a connecting dot view. Rows are built with the view-holder pattern: a row is inflated once,
 * its child views are cached in a tag, and they are refilled each time the row is reused. The asc
 * flag decides which end of the list gets the "current" icon. The dot view is hidden on the last
 * row in either order.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.ui.DotView;
import com.pelmelio.sylvanas.order.form.order.LogisticInfo;

import java.util.List;

public class LogisticListAdapter extends BaseAdapter {
	/**
	 * Defaults to false. When false, row 0 gets the "current" icon; when true, the last row gets
	 * it. Every other row gets the "past" icon.
	 */
	private boolean asc;
	private List<LogisticInfo.LogisticItem> items;
	private Context context;
	
	/**
	 * The list is kept by reference and must not be null, since getCount and getView read it
	 * without a check.
	 */
	public LogisticListAdapter (Context context, List<LogisticInfo.LogisticItem> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.logistics_list_view_item, null);
			holder = new ViewHolder();
			// The holder is stored on the row so that a recycled convertView can skip the
			// findViewById lookups in the else branch.
			convertView.setTag(holder);
			
			holder.ivOval = (ImageView) convertView.findViewById(R.id.ivOval);
			holder.dotView = (DotView) convertView.findViewById(R.id.dotView);
			holder.tvContext = (TextView) convertView.findViewById(R.id.tvContext);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LogisticInfo.LogisticItem item = items.get(position);
		holder.tvContext.setText(item.getContext());
		holder.tvTime.setText(item.getTime());
		// Example with 3 items and asc false: row 0 gets "current", and rows 1 and 2 get "past".
		// With asc true, only row 2 gets "current".
		if (!asc) {
			if (position == 0) {
				holder.ivOval.setImageResource(R.drawable.icon_logistics_current);
			} else {
				holder.ivOval.setImageResource(R.drawable.icon_logistics_past);
			}
		} else {
			if (position == getCount() - 1) {
				holder.ivOval.setImageResource(R.drawable.icon_logistics_current);
			} else {
				holder.ivOval.setImageResource(R.drawable.icon_logistics_past);
			}
		}
		
		// This check does not depend on asc, so the last row never shows the dot view. It is set
		// in both branches because a recycled row may still carry the state of another position.
		if (position == getCount() - 1) {
			holder.dotView.setVisibility(View.GONE);
		} else {
			holder.dotView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * This does not redraw the rows. The list must be refreshed before the new order shows.
	 */
	public void setAsc(boolean asc) {
		this.asc = asc;
	}
	
	public boolean isAsc() {
		return this.asc;
	}
	
	private static class ViewHolder {
		ImageView ivOval; 
		DotView dotView;
		TextView tvContext;
		TextView tvTime;
	}

}

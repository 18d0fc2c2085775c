/*
 * Binds an order's items to rows that show an image, a shortened title, a price and a quantity,
 * with a dotted divider between rows. Rows follow the view-holder pattern: inflation calls the
 * updatePresentLayout hook once, and updateView refills the row on every bind. Images load
 * asynchronously through a Picasso Target. The image view's tag holds the URL the row expects, so
 * a late bitmap for an earlier item on a recycled row is dropped.
 */
package com.pelmelio.sylvanas.order.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class OrderManagerPresentBaseListAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Held by reference and must not be null, since getCount reads its size directly.
	 */
	protected List<OrderListItem.Item> items;

	public OrderManagerPresentBaseListAdapter(Context context, List<OrderListItem.Item> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.order_manager_presents_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.rlPresent = (RelativeLayout) convertView.findViewById(R.id.rlPresent);
			holder.ivPresent = (ImageView) convertView.findViewById(R.id.ivPresent);
			holder.tvPresentName = (TextView) convertView.findViewById(R.id.tvPresentName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
			holder.dotLine = (ImageView) convertView.findViewById(R.id.dotLine);
			// A hook for subclasses, run only when a row is first inflated. It is empty here.
			updatePresentLayout(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateView(items.get(position), holder);
		// The last row hides its divider. The else branch is needed because a recycled row may
		// have been the last one before.
		if (position == items.size() - 1) {
			holder.dotLine.setVisibility(View.GONE);
		} else {
			holder.dotLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	protected void updatePresentLayout(ViewHolder holder) {
	}

	protected void updateView(final OrderListItem.Item item, final ViewHolder holder) {
		// The expected URL is set before the load starts, so the check in onBitmapLoaded compares
		// against the item currently bound to this row.
		holder.ivPresent.setTag(item.getImg().getUrl());

		// Only apply the bitmap if the recycled view still shows this item
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// If the row has been rebound since this load began, the tag holds the new item's
				// URL and this bitmap is ignored. Because onPrepareLoad and onBitmapFailed do
				// nothing, the view keeps its previous image until a matching bitmap arrives.
				if (holder.ivPresent.getTag().equals(item.getImg().getUrl())) {
					holder.ivPresent.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};

		// Keep a strong reference to the target so it is not garbage collected
		holder.tvPresentName.setTag(target);
		ImageUtils.loadImages(context, item.getImg().getUrl(), item.getImg().getWidth(), item.getImg().getHeight(), target, null);

		// The title is passed through StringUtils.dotAfterLength with a limit of 34.
		holder.tvPresentName.setText(StringUtils.dotAfterLength(item.getTitle(), 34));
		// The price is divided by 100.0, so an item price of 1250 is formatted as 12.5.
		holder.tvPrice.setText(String.format(getString(R.string.order_manager_price_rmb), item.getPrice() / 100.0));
		// The quantity is prefixed with "X", so a quantity of 3 shows as "X3".
		holder.tvQuantity.setText("X" + item.getQuantity());
	}

	private String getString(int id) {
		return context.getResources().getString(id);
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	protected class ViewHolder {
		RelativeLayout rlPresent;
		ImageView ivPresent;
		TextView tvPresentName;
		TextView tvPrice;
		TextView tvQuantity;
		ImageView dotLine;
	}

}

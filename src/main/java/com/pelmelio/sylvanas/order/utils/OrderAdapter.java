/*
 * Flattens a listed order into one Order by copying its order number and paid price, plus the
 * title, price and quantity of only its first item.
 */
package com.pelmelio.sylvanas.order.utils;

import com.pelmelio.sylvanas.order.form.order.Order;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;

public class OrderAdapter extends Order {
	
	public OrderAdapter(OrderListItem.Order order) {
		OrderListItem.Item item = order.getItems().get(0);
		
		this.setOrder_no(order.getOrder_no());
		this.setTitle(item.getTitle());
		this.setPrice(item.getPrice());
		this.setQuantity(item.getQuantity());
		this.setPay_price(order.getPay_price()); 
	}
	
}

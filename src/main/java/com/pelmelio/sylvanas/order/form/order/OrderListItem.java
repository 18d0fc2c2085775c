/*
 * Reads one page of the order list: an int code, a message, and Data with num, the total count,
 * plus this page's orders. The nested Order is separate from the package's top-level Order and
 * holds only number, creation time, paid amount and items.
 */
package com.pelmelio.sylvanas.order.form.order;

import com.pelmelio.sylvanas.item.form.Img;

import java.util.List;

/**
 * Response of /api/order/list (int code): one page of orders plus num, the total count.
 * Amounts are ints in cents.
 */
public class OrderListItem
{
	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data
	{
		private int num;
		private List<Order> orders;

		public int getNum() {
			return num;
		}

		public List<Order> getOrders() {
			return orders;
		}
	}

	/**
	 * Shares its simple name with the top-level Order of this package, so write
	 * OrderListItem.Order where both could be meant to avoid picking the wrong one.
	 */
	public static class Order
	{
		private String order_no;
		private String create_time;
		private int pay_price;
		private List<Item> items;

		public String getOrder_no() {
			return order_no;
		}

		public String getCreate_time() {
			return create_time;
		}

		public int getPay_price() {
			return pay_price;
		}

		public List<Item> getItems() {
			return items;
		}
	}

	/**
	 * Also used by OrderDetail.Data for its items, so a field added here shows up in both replies.
	 */
	public static class Item
	{
		private Img img;
		private String title;
		private int price;
		private int quantity;
		private String category;
		private String item_id;

		public Img getImg() {
			return img;
		}

		public String getTitle() {
			return title;
		}

		public int getPrice() {
			return price;
		}

		public int getQuantity() {
			return quantity;
		}

		public String getCategory() {
			return category;
		}

		public String getItem_id() {
			return item_id;
		}
	}
}

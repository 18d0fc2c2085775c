/*
 * Reads the order-detail reply: an int code and one Data holding the order's state, receiver and
 * address, the three amounts in cents and the shipping fields. Its items reuse OrderListItem.Item,
 * so a list row and a detail row share one item shape.
 */
package com.pelmelio.sylvanas.order.form.order;

import java.util.List;

/**
 * Response of /api/order/info (int code). Amounts are ints in cents.
 */
public class OrderDetail
{
	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data
	{
		/**
		 * state is a bare int whose values come from the server; this class keeps no mapping of
		 * them.
		 */
		private int state;
		private String order_no;
		private String create_time;
		private String consignee;
		private String phone;
		private String address;
		private String buyer_remark;
		private int price;
		private int coupon_price;
		private int pay_price;
		private String logistic_platform;
		private String logistic_no;
		private List<OrderListItem.Item> items;

		public int getState() {
			return state;
		}

		public String getOrder_no() {
			return order_no;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getConsignee() {
			return consignee;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddress() {
			return address;
		}

		public String getBuyer_remark() {
			return buyer_remark;
		}

		public int getPrice() {
			return price;
		}

		public int getCoupon_price() {
			return coupon_price;
		}

		public int getPay_price() {
			return pay_price;
		}

		public String getLogistic_platform() {
			return logistic_platform;
		}

		public String getLogistic_no() {
			return logistic_no;
		}

		public List<OrderListItem.Item> getItems() {
			return items;
		}
	}
}

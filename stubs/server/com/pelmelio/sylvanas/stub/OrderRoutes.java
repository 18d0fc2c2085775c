// Stand-in for the app's backend: orders: addresses, coupons, orders, payment, logistics.
package com.pelmelio.sylvanas.stub;

class OrderRoutes {
	static void register(final ApiServer server) {
	}
}

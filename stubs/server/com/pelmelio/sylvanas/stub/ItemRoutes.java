// Stand-in for the app's backend: item detail: items, comments, pre-sale questions, likes.
package com.pelmelio.sylvanas.stub;

class ItemRoutes {
	static void register(final ApiServer server) {
	}
}

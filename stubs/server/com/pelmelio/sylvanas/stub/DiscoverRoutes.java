// Stand-in for the app's backend: discover: topics, albums, search, followed and managed lists.
package com.pelmelio.sylvanas.stub;

class DiscoverRoutes {
	static void register(final ApiServer server) {
	}
}

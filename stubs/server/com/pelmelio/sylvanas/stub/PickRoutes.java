// Stand-in for the app's backend: the gift picker: tags and results.
package com.pelmelio.sylvanas.stub;

class PickRoutes {
	static void register(final ApiServer server) {
	}
}

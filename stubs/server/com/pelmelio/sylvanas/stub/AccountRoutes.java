// Stand-in for the app's backend: accounts, profiles and follows between users.
package com.pelmelio.sylvanas.stub;

class AccountRoutes {
	static void register(final ApiServer server) {
	}
}

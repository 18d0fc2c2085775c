// Stand-in for the app's backend: messages: private chats, system messages, bulletins.
package com.pelmelio.sylvanas.stub;

class MessageRoutes {
	static void register(final ApiServer server) {
	}
}

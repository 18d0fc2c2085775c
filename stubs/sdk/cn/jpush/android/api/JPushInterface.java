// Stand-in for the JPush SDK (not served here): a push service. It keeps the alias set and sends
// nothing; getAlias() lets a test read it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String alias;

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			// Answers at once; JPush sets aliases through its server.
			callback.gotResult(0, alias, null);
		}
	}

	// Tests only: the alias last set.
	public static String getAlias() {
		return alias;
	}
}

/*
 * Process-wide singleton list of registered activities. Screens add themselves, closeAll finishes
 * all of them at once, and clearBefore only forgets them.
 */
package com.pelmelio.sylvanas.common.cache;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已登记的Activity, 用于一次关闭一组页面
 */
public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	/**
	 * Holds strong references, so an activity stays listed until closeAll or clearBefore runs,
	 * even after it has finished.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 结束所有已登记的activity并清空
	public void closeAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	// 只清空登记, 不结束activity
	public void clearBefore() {
		activities.clear();
	}
}

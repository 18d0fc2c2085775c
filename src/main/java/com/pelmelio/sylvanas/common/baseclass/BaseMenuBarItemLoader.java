/*
 * Builds one menu bar entry into the given container, with the activity passed along for its
 * actions.
 */
package com.pelmelio.sylvanas.common.baseclass;

import android.app.Activity;
import android.widget.LinearLayout;

/** Adds one item to the index menu bar. */
public interface BaseMenuBarItemLoader {

	void loadMenuBarItem(LinearLayout container, Activity activity);
}

/*
 * Each bar item gets its own instance holding its tab key. A click casts the activity to
 * IndexActivity, so the listener works only on that screen; showTab there switches the tab.
 */
package com.pelmelio.sylvanas.init.listener;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmelio.sylvanas.init.activity.IndexActivity;

/** 底部菜单项点击: IndexActivity切换到key对应的Tab，并按tag更新各菜单项的选中状态 */
public class MenuBaritemClickListener implements View.OnClickListener {

	private Activity activity;
	private String key;

	public MenuBaritemClickListener(Activity activity, String key, LinearLayout menuBarContainer) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		((IndexActivity) activity).showTab(key);
	}
}

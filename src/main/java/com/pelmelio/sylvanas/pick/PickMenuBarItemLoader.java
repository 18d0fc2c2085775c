/*
 * Builds the pick entry of a menu bar. It inflates the shared bar-item layout and gives it an
 * equal-width slot, a title, an icon and a click listener keyed by PICK. It then appends the entry
 * to the given container.
 */
package com.pelmelio.sylvanas.pick;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.baseclass.BaseMenuBarItemLoader;
import com.pelmelio.sylvanas.init.listener.MenuBaritemClickListener;

public class PickMenuBarItemLoader implements BaseMenuBarItemLoader {
	
	public PickMenuBarItemLoader() {
		
	}
	
	@Override
	public void loadMenuBarItem(LinearLayout menuBarUIContainer,
			Activity activity) {
		/** 绑定view */
		View pickItemView = LayoutInflater.from(
				activity.getApplicationContext()).inflate(
						R.layout.init_index_menubar_item, null);
		
		TextView tvItemTitle = (TextView)pickItemView.findViewById(R.id.tvItemTitle);		
		ImageView ivItemIcon = (ImageView)pickItemView.findViewById(R.id.ivItemIcon);
		
		/** 设置view属性 */
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		0, LinearLayout.LayoutParams.MATCH_PARENT);
        // A width of 0 with weight 1 makes LinearLayout size this item from its share of the bar's
        // free space rather than from its content.
        layoutParams.weight = 1;
		pickItemView.setLayoutParams(layoutParams);
		// The view tag and the listener key use the same PICK string.
		pickItemView.setTag("PICK");
		tvItemTitle.setText(activity.getApplicationContext().getResources()
				.getString(R.string.init_tv_pick_barItem));
		ivItemIcon.setImageDrawable(activity.getResources()
				.getDrawable(R.drawable.icon_pick_1));
		pickItemView.setOnClickListener(new MenuBaritemClickListener(activity,
				"PICK",menuBarUIContainer));
		/** end:设置view属性 */
		/** 向容器中添加item */
		menuBarUIContainer.addView(pickItemView);
	}

	
}

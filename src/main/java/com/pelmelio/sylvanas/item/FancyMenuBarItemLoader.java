/*
 * Builds the FANCY item of the bottom menu bar and appends it to the container. The item gets an
 * equal share of the bar's width, the "FANCY" tag that IndexActivity uses to find its icon, a
 * title, a starting icon and a click listener that opens the FANCY tab.
 */
package com.pelmelio.sylvanas.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.baseclass.BaseMenuBarItemLoader;
import com.pelmelio.sylvanas.init.listener.MenuBaritemClickListener;

public class FancyMenuBarItemLoader implements BaseMenuBarItemLoader {

	@Override
	public void loadMenuBarItem(LinearLayout menuBarUIContainer,
			Activity activity) {
		// With a null root the layout's own root parameters are dropped, which is why width and
		// weight are set by hand below.
		View fancyItemView = LayoutInflater.from(
				activity.getApplicationContext()).inflate(
						R.layout.init_index_menubar_item, null);
		TextView tvItemTitle = (TextView) fancyItemView.findViewById(R.id.tvItemTitle);
		ImageView ivItemIcon = (ImageView) fancyItemView.findViewById(R.id.ivItemIcon);

		// Zero width with weight 1, like the other bar items.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		fancyItemView.setLayoutParams(layoutParams);
		// The same "FANCY" key is used as the view tag and is passed to the click listener.
		fancyItemView.setTag("FANCY");
		tvItemTitle.setText(activity.getResources().getString(R.string.init_tv_selection_barItem));
		// Starts with the selected icon; IndexActivity.showTab then sets the icon that matches the
		// tab actually shown.
		ivItemIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_fancy_1));
		fancyItemView.setOnClickListener(new MenuBaritemClickListener(activity,
				"FANCY", menuBarUIContainer));
		// Appended at the end, so the bar order follows the order in which the loaders are called.
		menuBarUIContainer.addView(fancyItemView);
	}
}

/*
 * Builds the "MINE" entry of a menu bar and appends it to the given LinearLayout. It inflates the
 * shared bar item layout, then sets the item's width weight, tag, title, icon and a click listener
 * that receives the same "MINE" key and the parent bar.
 */
package com.pelmelio.sylvanas.account;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.baseclass.BaseMenuBarItemLoader;
import com.pelmelio.sylvanas.init.listener.MenuBaritemClickListener;

public class AccountMenuBarItemLoader implements BaseMenuBarItemLoader {
    @Override
    public void loadMenuBarItem(LinearLayout fatherView, Activity activity) {
        // The application context is used for inflating and for the title string, while the icon
        // drawable is read from the activity's resources.
        Context context = activity.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its root layout params from XML are dropped;
        // that is why params are built by hand below.
        View view = inflater.inflate(R.layout.init_index_menubar_item, null);
        TextView tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);
        ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        // Width 0 with weight 1 makes the item take its weighted share of the bar's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        view.setLayoutParams(layoutParams);
        // The tag uses the same "MINE" string as the click listener key below.
        view.setTag("MINE");
        tvItemTitle.setText(context.getResources().getString(R.string.init_tv_mine_barItem));
        ivItemIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_mine_1));
        view.setOnClickListener(new MenuBaritemClickListener(activity, "MINE", fatherView));
        fatherView.addView(view);
    }
}

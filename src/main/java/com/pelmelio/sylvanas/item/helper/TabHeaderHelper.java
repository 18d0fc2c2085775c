/*
 * Builds a two-tab header and keeps its look in step with the selected tab. init must come first,
 * because it stores the activity and finds the views that loadAnimation, initGenderMaterial and
 * paint use. paint derives everything from currentIndex and color: the chosen tab's text and the
 * indicator take the color, and the other tab turns gray.
 */
package com.pelmelio.sylvanas.item.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.AnimationUtils;
import com.pelmelio.sylvanas.common.utils.DensityUtils;

/**
 * 两个标签的表头：放进 root 里的 llHeader；root 没有 llHeader 时插在 root 的顶栏(第一个子视图)之后。
 * 指示条宽为屏幕一半，随选中的标签平移。
 */
public class TabHeaderHelper {
	Activity activity;
	TextView tvTabLeft, tvTabRight;
	View vTabIndicator;
	int currentIndex = 0;
	/**
	 * The highlight color resource; initGenderMaterial may replace it before or after init.
	 */
	int color = R.color.red_l2;

	public void init(Activity activity, View root, String leftTitle, View.OnClickListener left,
			String rightTitle, View.OnClickListener right) {
		this.activity = activity;
		View header = LayoutInflater.from(activity).inflate(R.layout.item_tab_header, null);
		ViewGroup container = (ViewGroup) root.findViewById(R.id.llHeader);
		if (container != null) {
			container.addView(header);
		} else {
			((ViewGroup) root).addView(header, 1);
		}
		tvTabLeft = (TextView) header.findViewById(R.id.tvTabLeft);
		tvTabRight = (TextView) header.findViewById(R.id.tvTabRight);
		vTabIndicator = header.findViewById(R.id.vTabIndicator);
		tvTabLeft.setText(leftTitle);
		tvTabRight.setText(rightTitle);
		tvTabLeft.setOnClickListener(left);
		tvTabRight.setOnClickListener(right);
		// init always returns to the left tab, even when it is called again.
		currentIndex = 0;
		paint();
	}

	public void loadAnimation(int index) {
		loadAnimation(index, null);
	}

	// 指示条从当前标签移到 index，listener 收到动画结束
	public void loadAnimation(int index, Animation.AnimationListener listener) {
		// Offsets are in pixels. If the screen array's first value is 1080, tabWidth is 540, and
		// moving from tab 0 to tab 1 slides the indicator from x 0 to x 540.
		int tabWidth = DensityUtils.getScreenWHpx(activity)[0] / 2;
		AnimationUtils.horizontalTranslateAnimation(vTabIndicator, currentIndex * tabWidth,
				index * tabWidth, 200, listener);
		// currentIndex and the colors switch immediately, while the indicator is still moving.
		currentIndex = index;
		paint();
	}

	// "0" 女性红色，其余男性蓝色
	public void initGenderMaterial(String gender) {
		color = "0".equals(gender) ? R.color.red_female_1 : R.color.blue_male_1;
		// Before init the views are null, so the color is only stored here and init's paint
		// applies it.
		if (vTabIndicator != null)
			paint();
	}

	private void paint() {
		int chosen = activity.getResources().getColor(color);
		int normal = activity.getResources().getColor(R.color.gray_l2);
		tvTabLeft.setTextColor(currentIndex == 0 ? chosen : normal);
		tvTabRight.setTextColor(currentIndex == 1 ? chosen : normal);
		vTabIndicator.setBackgroundColor(chosen);
	}
}

/*
 * Sizes the pager's height to the child under the current item. It measures that child without a
 * height limit, then forces the pager to the larger of that height and minHeight.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager (e.g. inside a ScrollView) as tall as its current page, but at least minHeight.
 * Call requestLayout() after a page change to re-measure.
 */
public class AutoMeasureHeightViewPager extends ViewPager {
	private int minHeight;

	public AutoMeasureHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int minHeight) {
		// Until init is called minHeight is 0, so a pager without pages measures 0 high.
		this.minHeight = minHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = minHeight;
		View page = currentPage();
		if (page != null) {
			// AT_MOST with a huge size lets the page report its natural height; Integer.MAX_VALUE
			// >> 2 still fits in the size bits of a MeasureSpec.
			page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			height = Math.max(height, page.getMeasuredHeight());
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	// Pages are laid out side by side, so the current one is the child whose left edge is
	// nearest to currentItem * (width + page margin).
	private View currentPage() {
		// Example: item 2 with width 300, page margin 10 and left padding 0 gives a target of 2 ×
		// 310 = 620.
		int target = getCurrentItem() * (getWidth() + getPageMargin()) + getPaddingLeft();
		View page = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (page == null || Math.abs(child.getLeft() - target) < Math.abs(page.getLeft() - target)) {
				page = child;
			}
		}
		return page;
	}
}

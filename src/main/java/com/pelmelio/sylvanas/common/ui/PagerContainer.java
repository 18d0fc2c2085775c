/*
 * Wraps a narrow ViewPager so its neighbour pages stay visible and it can be dragged from touches
 * the container receives outside it. Once inflated, it takes its first child as the pager and
 * registers itself as that pager's page-change listener. It then passes every page callback on to
 * an optional secondary listener.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager (its child in the layout) narrower than itself. Children are not clipped, so
 * the neighbouring pages show at the sides, and touches on those sides are passed to the pager.
 * Page changes are relayed to the SecondaryPageChangeListener.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	public interface SecondaryPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	/**
	 * Set only in onFinishInflate, so the container must be inflated from a layout whose first
	 * child is a ViewPager.
	 */
	private ViewPager pager;
	private SecondaryPageChangeListener secondaryPageChangeListener;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pager = (ViewPager) getChildAt(0);
		// This takes the pager's single listener slot, so other code has to listen through
		// setSecondaryPageChangeListener instead of the pager.
		pager.setOnPageChangeListener(this);
	}

	public ViewPager getViewPager() {
		return pager;
	}

	public void setSecondaryPageChangeListener(SecondaryPageChangeListener listener) {
		secondaryPageChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches outside the pager are moved into its coordinates.
		ev.offsetLocation(-pager.getLeft(), -pager.getTop());
		// Example: with the pager at left 40, a tap at x 10 becomes x -30 for the pager.
		return pager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Redraws the side pages while the pager scrolls.
		invalidate();
		if (secondaryPageChangeListener != null) {
			secondaryPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (secondaryPageChangeListener != null) {
			secondaryPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (secondaryPageChangeListener != null) {
			secondaryPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}

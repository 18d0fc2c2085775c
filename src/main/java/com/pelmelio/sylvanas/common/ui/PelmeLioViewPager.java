/*
 * When the flag is off, the pager neither intercepts nor handles touches, so child views and
 * parents receive them instead.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager whose swipe paging can be switched off; setCurrentItem still works. */
public class PelmeLioViewPager extends ViewPager {
	private boolean enableScroll = true;

	public PelmeLioViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuits when disabled: super is not called, so the pager never starts a drag.
		return enableScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableScroll && super.onTouchEvent(ev);
	}
}

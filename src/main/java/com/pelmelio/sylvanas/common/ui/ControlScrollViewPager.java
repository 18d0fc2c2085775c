/*
 * Adds nothing beyond the two-argument constructor, which is needed for inflation from XML.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.util.AttributeSet;

/** Same pager as PelmeLioViewPager; swiping stays on unless setEnableScroll(false). */
public class ControlScrollViewPager extends PelmeLioViewPager {

	public ControlScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

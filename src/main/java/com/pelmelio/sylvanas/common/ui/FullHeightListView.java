/*
 * Measures the list at its full content height, whatever height its parent allows.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView (inside a ScrollView) as tall as all its rows, so the ScrollView scrolls them.
 */
public class FullHeightListView extends ListView {

	public FullHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a near-maximum size makes ListView measure every row and take their total
		// height; under a ScrollView's unspecified spec it would show only one row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

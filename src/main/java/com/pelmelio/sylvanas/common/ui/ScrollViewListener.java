/*
 * Receives the scrolling view and its new and previous scroll offsets.
 */
package com.pelmelio.sylvanas.common.ui;

import android.view.View;

/** Scroll callback of ObservableScrollView. */
public interface ScrollViewListener {

	void onScrollChanged(View who, int l, int t, int oldl, int oldt);
}

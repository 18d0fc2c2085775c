/*
 * Builds a state-aware GradientDrawable whose fill colour comes from a ColorStateList of five
 * states.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

/**
 * A shape filled with one colour per state: pressed, focused, selected, disabled and normal.
 * strokeWidth (px) draws an outline in the normal colour; shape is a GradientDrawable shape
 * (0 rectangle, 1 oval). setColor(int) sets one colour for every state.
 */
public class MultipleDrawable extends GradientDrawable {

	public MultipleDrawable(int pressedColor, int focusedColor, int selectedColor,
			int disabledColor, int normalColor, int strokeWidth, int shape) {
		setShape(shape);
		setStroke(strokeWidth, normalColor);
		// Rows are matched in order and the first match wins, so a view that is pressed and
		// selected gets the pressed colour. The empty last row matches every other state.
		setColor(new ColorStateList(new int[][] {
				{ android.R.attr.state_pressed },
				{ android.R.attr.state_focused },
				{ android.R.attr.state_selected },
				{ -android.R.attr.state_enabled },
				{} },
				new int[] { pressedColor, focusedColor, selectedColor, disabledColor, normalColor }));
	}
}

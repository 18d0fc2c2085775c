/*
 * Draws a translucent black rectangle behind each visible child before the children themselves, so
 * the shadow sits underneath. The depth scales both the offset and the opacity.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmelio.sylvanas.common.utils.DensityUtils;

/**
 * Draws a drop shadow under each child, offset and darkened by shadowDepth (0 = none, 1 = full).
 * It follows the child's translation and scale, so it can be animated along with it.
 */
public class ShadowLayout extends FrameLayout {
	private float shadowDepth;
	private Paint paint = new Paint();

	public ShadowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
	}

	public void setShadowDepth(float shadowDepth) {
		this.shadowDepth = shadowDepth;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		float offset = shadowDepth * DensityUtils.dip2px(getContext(), 8);
		// Example: depth 0.5 gives alpha 50 out of 255 and half of the 8dp offset.
		paint.setAlpha((int) (shadowDepth * 100));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != VISIBLE) {
				continue;
			}
			canvas.save();
			canvas.translate(child.getLeft(), child.getTop());
			// Concatenating the child's matrix applies its translation, scale and rotation about
			// its pivot, so the shadow moves with the child.
			canvas.concat(child.getMatrix());
			canvas.drawRect(offset, offset, child.getWidth() + offset, child.getHeight() + offset, paint);
			canvas.restore();
		}
		// Children are drawn afterwards, on top of their shadows.
		super.dispatchDraw(canvas);
	}
}

/*
 * Draws evenly spaced filled circles down the horizontal centre, from top to bottom, in the dot
 * colour resource.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.DensityUtils;

/** A vertical dotted line down the middle of the view, linking timeline rows. */
public class DotView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(context.getResources().getColor(R.color.common_ui_dot));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = DensityUtils.dip2px(getContext(), 1.5F);
		float x = getWidth() / 2F;
		// Dots are 1.5dp in radius and placed every four radii from centre to centre, which leaves
		// a 3dp dot and a 3dp gap. The first dot sits one radius down so it is not cut off.
		for (float y = radius; y < getHeight(); y += radius * 4) {
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}

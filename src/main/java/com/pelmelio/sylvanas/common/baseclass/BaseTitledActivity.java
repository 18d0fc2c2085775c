/*
 * Assembles the whole screen in code: a vertical root with a 48dp bar on top and the subclass's
 * content view filling the rest. onCreate asks the subclass first for the title text and then for
 * the content. Both hooks therefore run inside super.onCreate, before any code the subclass places
 * after that call. Fields the hooks need must be ready before super.onCreate returns.
 */
package com.pelmelio.sylvanas.common.baseclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.DensityUtils;

/**
 * Builds its own content: a title bar (up button and the centre title set by updateCenterView)
 * above getContentView(). The up button and Back both call onBack() and then finish().
 */
public abstract class BaseTitledActivity extends Activity {

	/**
	 * Called once from onCreate with the bar's centred TextView; set its text or style here.
	 */
	protected abstract void updateCenterView(TextView centerView);

	/**
	 * Called once from onCreate, after updateCenterView; the returned view is stretched to fill
	 * the space below the bar.
	 */
	protected abstract View getContentView();

	/** Runs before the screen closes, e.g. to set a result. */
	protected void onBack() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout bar = new RelativeLayout(this);
		bar.setBackgroundColor(getResources().getColor(R.color.common_ui_bar_bg));
		// The bar is 48dp high, matching the square 48dp up button added below.
		root.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 48));

		TextView tvUp = new TextView(this);
		tvUp.setText(R.string.common_ui_up);
		tvUp.setTextSize(22);
		tvUp.setGravity(Gravity.CENTER);
		tvUp.setTextColor(getResources().getColor(R.color.common_ui_text));
		tvUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
				finish();
			}
		});
		bar.addView(tvUp, DensityUtils.dip2px(this, 48), RelativeLayout.LayoutParams.MATCH_PARENT);

		TextView centerView = new TextView(this);
		centerView.setTextSize(18);
		centerView.setTextColor(getResources().getColor(R.color.common_ui_text));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(centerView, lp);
		updateCenterView(centerView);

		// MATCH_PARENT height inside a vertical LinearLayout makes the content take all the height
		// that remains under the bar.
		root.addView(getContentView(), LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		onBack();
		finish();
	}
}

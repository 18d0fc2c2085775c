/*
 * Runs PurchaseGiftActivity's page unchanged, then, after its initComp has built the views, sets
 * the title to the "title" extra; a missing extra leaves the title blank.
 */
package com.pelmelio.sylvanas.init.activity;

import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.item.activity.PurchaseGiftActivity;

/** 内部网页: PurchaseGiftActivity 的网页(extras "url", "pageFlag"), 标题取 extra "title" */
public class InternalWebViewActivity extends PurchaseGiftActivity {

	@Override
	public void initComp() {
		super.initComp();
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
	}
}

/*
 * Shows a web page in a BaseWebView. AndroidAnnotations binds the layout, the view and the "url"
 * extra before initComp runs, and back requests walk the web history before closing the activity.
 */
package com.pelmelio.sylvanas.order.activity;

import android.os.Bundle;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.hybrid.BaseWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.hybrid_activity)
public class HybridActivity extends BaseActivity implements BaseWebView.GoBack {

	@ViewById(R.id.webview)
	BaseWebView wv;

	@Extra("url")
	String startURL = "";

	/**
	 * Runs once the views are bound, so wv is set here; the view is configured before loadUrl.
	 */
	@AfterViews
	@Override
	public void initComp() {
		wv.setTopType(2);
		wv.setGoBack(this);
		wv.init(this);
		wv.loadUrl(startURL);
	}

	@Override
	public void initData(Bundle bundle) {
	}

	@Override
	public void restoreData(Bundle bundle) {
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return bundle;
	}

	@Override
	public void goBack() {
		// Steps back through the web view's history, and closes the activity only when none is
		// left.
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		saveData(bundle);
	}
}

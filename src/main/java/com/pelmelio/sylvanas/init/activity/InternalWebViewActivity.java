package com.pelmelio.sylvanas.init.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;

/** 内部网页: extras "url", "title" */
public class InternalWebViewActivity extends Activity {

	WebView wvInternal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_internal_webview_activity);
		TopbarHelper.initUpAndNoRight(this, findViewById(R.id.rlRoot),
				getIntent().getStringExtra("title"), null);
		wvInternal = (WebView) findViewById(R.id.wvInternal);
		wvInternal.getSettings().setJavaScriptEnabled(true);
		// The default WebViewClient lets the WebView load followed links itself, so they stay inside.
		wvInternal.setWebViewClient(new WebViewClient());
		wvInternal.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (wvInternal.canGoBack()) {
			wvInternal.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

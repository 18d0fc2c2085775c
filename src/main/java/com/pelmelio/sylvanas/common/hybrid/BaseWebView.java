/*
 * Keeps links inside the WebView with JavaScript on. For topType 1 it hands item, album and idea
 * links to native detail screens. The private WebViewClient drives everything:
 * shouldOverrideUrlLoading tries forwardToNative, onPageFinished stops the shared progress dialog
 * and runs the home-page tracking, and onReceivedError also stops the dialog. Callers set topType,
 * goBack and the home URL with its flag before loading. topType 0, the default, and any value
 * other than 1 or 2 get none of the extra behaviour.
 */
package com.pelmelio.sylvanas.common.hybrid;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.init.helper.ForwardHelper;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;

import java.util.List;

/**
 * JS-enabled web view that keeps navigation inside itself and closes the progress dialog when a
 * page finishes or fails. topType 1 (Fancy): native links open native screens, leaving the home
 * page swaps in the titled top bar, and coming back to it calls goBack.goBack(). topType 2
 * (Hybrid): after init, the Back key calls goBack.goBack().
 */
public class BaseWebView extends WebView {

	/**
	 * Hook invoked by the host when the web flow is left: on Back for topType 2, or on returning
	 * to the home page for topType 1.
	 */
	public interface GoBack {
		void goBack();
	}

	private int topType;
	private GoBack goBack;
	private String homePageURL;
	private String pageFlag;
	/** True while a page other than the home page is shown (topType 1). */
	private boolean awayFromHome;

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new BaseWebViewClient());
	}

	public void setTopType(int topType) {
		this.topType = topType;
	}

	public void setGoBack(GoBack goBack) {
		this.goBack = goBack;
	}

	/** Takes the focus, so the activity's Back key reaches this view. */
	public void init(Activity activity) {
		// Focusable in touch mode is needed for requestFocus to work on a touch screen, and only
		// the focused view receives onKeyDown.
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/** flag is the pageFlag handed to the native screens opened from this page. */
	public void setHomePageURL(String url, String flag) {
		homePageURL = url;
		pageFlag = flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when a GoBack is set; otherwise the WebView handles it as usual.
		if (topType == 2 && keyCode == KeyEvent.KEYCODE_BACK && goBack != null) {
			goBack.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Native links: a URL whose path ends in /item/<id>, /album/<id> or /idea/<id>
	// (e.g. http://www.store.example/m/item/123) opens that native detail screen.
	private boolean forwardToNative(String url) {
		List<String> segments = Uri.parse(url).getPathSegments();
		int n = segments.size();
		// A path with fewer than two segments cannot hold both a type and an id.
		if (n < 2) {
			return false;
		}
		String type = segments.get(n - 2);
		String id = segments.get(n - 1);
		if (type.equals("item")) {
			ForwardHelper.forwardToGiftDetail(getContext(), id, pageFlag);
		} else if (type.equals("album")) {
			ForwardHelper.forwardToAlbumDetail(getContext(), id, pageFlag);
		} else if (type.equals("idea")) {
			ForwardHelper.forwardToIdeaDetail(getContext(), id, pageFlag);
		} else {
			return false;
		}
		return true;
	}

	private void onFancyPageFinished(String url) {
		// The match is an exact string comparison, so a home URL with a different query or a
		// trailing slash counts as away.
		boolean home = url.equals(homePageURL);
		// awayFromHome makes the bar swap happen once per trip away from home, not on every page
		// loaded while away.
		if (!home && !awayFromHome) {
			awayFromHome = true;
			// The search bar is found through the root view, so the activity's layout must contain
			// it.
			View llSearchBar = getRootView().findViewById(R.id.llSearchBar);
			// The bar from an earlier visit is dropped, so goBack hides the one added now.
			View oldTop = llSearchBar.findViewById(R.id.rlTop);
			if (oldTop != null) {
				((ViewGroup) oldTop.getParent()).removeView(oldTop);
			}
			TopbarHelper.replaceTopbar(getContext(), llSearchBar, new View.OnClickListener() {
				public void onClick(View v) {
					// Calls WebView.goBack to step back in page history, not the GoBack callback.
					BaseWebView.this.goBack();
				}
			});
		} else if (home && awayFromHome) {
			// Reset so that the next departure from home swaps the bar again.
			awayFromHome = false;
			if (goBack != null) {
				goBack.goBack();
			}
		}
	}

	private class BaseWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// false: the page loads here, not in a browser.
			return topType == 1 && forwardToNative(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ProgressDialogLoader.stopProgressDialog();
			if (topType == 1) {
				onFancyPageFinished(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			ProgressDialogLoader.stopProgressDialog();
		}
	}
}

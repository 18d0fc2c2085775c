/*
 * Shows a gift purchase web page in a WebView under a top bar titled from resources. The URL and
 * page flag come from the intent extras, or from saved state if the intent has none, and are saved
 * back under the same keys. Links open in the same WebView, and the back key steps through its
 * history.
 */
package com.pelmelio.sylvanas.item.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;

public class PurchaseGiftActivity extends BaseActivity {

	@InjectId
	RelativeLayout rlRoot;

	@InjectId
	WebView wvPurchase;
	
	String url;

	String pageFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_purchase_activity);
		ActivityStack.getInstance().addActivity(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}
		initComp();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveData(outState);
	}

	@Override
	public void initComp() {
		// Must run first, because rlRoot and wvPurchase stay unset until injection and the calls
		// below would fail.
		ParseAnnotationUtils.autoInjectFieldsId(this);
		TopbarHelper.initGoHome(this, rlRoot, getString(R.string.gift_purchase_title),pageFlag);
		WebSettings settings = wvPurchase.getSettings();
		settings.setJavaScriptEnabled(true);
		wvPurchase.loadUrl(url);
		wvPurchase.setWebViewClient(new WebViewClient(){
			 @Override  
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				 view.loadUrl(url);// 利用WebView自身加载url  
                 return true;  
			  }
		});
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	//按下的键盘按键是否是回退按键
		if (keyCode == KeyEvent.KEYCODE_BACK && wvPurchase.canGoBack() ) { 
			wvPurchase.goBack(); 
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initData(Bundle intentBundle) {
		url = StringUtils.nullStrToEmpty(intentBundle.getString("url"));
		pageFlag = StringUtils.nullStrToEmpty(intentBundle.getString("pageFlag"));
	}

	@Override
	public void restoreData(Bundle savedInstanceState) {
		url = StringUtils.nullStrToEmpty(savedInstanceState.getString("url"));
		pageFlag = StringUtils.nullStrToEmpty(savedInstanceState.getString("pageFlag"));
	}

	@Override
	public Bundle saveData(Bundle outState) {
		// These keys must match the ones restoreData reads.
		outState.putString("url", url);
		outState.putString("pageFlag", pageFlag);
		return outState;
	}
}

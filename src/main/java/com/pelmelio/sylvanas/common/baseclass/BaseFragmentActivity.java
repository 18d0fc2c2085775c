/*
 * Abstract FragmentActivity base that requires only one setup hook, init(), which the subclass
 * invokes once its views exist.
 */
package com.pelmelio.sylvanas.common.baseclass;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that page support fragments. Subclasses call init() themselves, after
 * setContentView or from @AfterViews.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected abstract void init();
}

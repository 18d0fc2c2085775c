/*
 * Declares four hooks for plain screens: component setup, loading data from a Bundle, restoring
 * state, and saving state into a returned Bundle. The base adds nothing else to Activity.
 */
package com.pelmelio.sylvanas.common.baseclass;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the plain screens. Subclasses call these themselves from onCreate (after
 * requestWindowFeature and setContentView), so the base calls none of them. The title bar is
 * removed by the manifest theme.
 */
public abstract class BaseActivity extends Activity {

	public abstract void initComp();

	public abstract void initData(Bundle bundle);

	public abstract void restoreData(Bundle bundle);

	public abstract Bundle saveData(Bundle bundle);
}

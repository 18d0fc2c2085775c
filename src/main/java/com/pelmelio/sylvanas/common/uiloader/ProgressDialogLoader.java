/*
 * Keeps at most one progress dialog for the whole app in a static field. Showing a new dialog
 * first dismisses the old one. Stopping dismisses the dialog and clears the field, so a later show
 * always starts fresh.
 */
package com.pelmelio.sylvanas.common.uiloader;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框, 同一时间只有一个
 */
public class ProgressDialogLoader {

	private static ProgressDialog progressDialog;

	public static void showDefaultProgressDialog(Context context) {
		// Close any dialog still open before the field is overwritten; otherwise the old dialog
		// would stay on screen with no reference left to dismiss it.
		stopProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		progressDialog.show();
	}

	// 没有对话框或重复调用时不做任何事
	public static void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}

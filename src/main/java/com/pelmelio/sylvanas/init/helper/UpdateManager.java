/*
 * Handles app updates using values the server sent. checkUpdate shows a dialog only when available
 * is positive. Confirming starts download: the shared progress dialog appears, an AsyncTask copies
 * the APK to "update.apk" in the external cache dir, and then the installer is opened or a failure
 * toast is shown. The updateDone callback gets true when the user declines and false when a
 * download attempt ends, whether it worked or not.
 */
package com.pelmelio.sylvanas.init.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级: 有新版本时弹框，确认后下载安装包并交给系统安装。checkUpdate()返回true时，
 * 之后一定会回调一次updateDone。
 */
public class UpdateManager {
	/**
	 * Tag for the error logged when the download fails.
	 */
	private static final String TAG = "UpdateManager";

	public interface UpdateDone {
		void updateDone(boolean isCancelled);
	}

	private Context context;
	private String apkUrl;
	/**
	 * When true, the dialog has no cancel button, so the only way out is to download.
	 */
	private boolean force;
	/**
	 * Zero or less means no dialog, a false return and no callback.
	 */
	private int available;
	private String descZh;
	private UpdateDone updateDone;

	public UpdateManager(Context context, String apkUrl, boolean force, int available,
			String descZh, UpdateDone updateDone) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.force = force;
		this.available = available;
		this.descZh = descZh;
		this.updateDone = updateDone;
	}

	public static int getVersionCode(Context context) {
		try {
			// This app's own versionCode, or 0 if the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** available: 比当前版本新的版本数(服务端按请求的vnumber计算) */
	public boolean checkUpdate() {
		if (available <= 0) {
			return false;
		}
		// Not cancelable: leaving the dialog only through its buttons keeps updateDone to one call.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.init_update_title).setMessage(descZh).setCancelable(false)
				.setPositiveButton(R.string.init_update_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The button click dismisses the dialog first; download then shows the
						// progress dialog in its place.
						download();
					}
				});
		// 强制升级没有取消按钮
		if (!force) {
			builder.setNegativeButton(R.string.init_update_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					updateDone.updateDone(true);
				}
			});
		}
		builder.show();
		return true;
	}

	private void download() {
		// This is the single dialog from ProgressDialogLoader, so another
		// showDefaultProgressDialog call elsewhere would close it.
		ProgressDialogLoader.showDefaultProgressDialog(context);
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// The file name is fixed, so each download overwrites the last APK.
				File apk = new File(context.getExternalCacheDir(), "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					// Reads until read returns -1 at the end of the stream, and writes only the n
					// bytes actually read into the buffer.
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					return apk;
				} catch (IOException e) {
					Log.e(TAG, "安装包下载失败: " + apkUrl, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(File apk) {
				// onPostExecute runs on the main thread, so dismissing the dialog and starting the
				// activity are allowed here.
				ProgressDialogLoader.stopProgressDialog();
				if (apk != null) {
					// 交给系统安装
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because context may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					ToastUtil.makeToast(context, R.string.init_update_fail);
				}
				// Runs after both the install intent and the failure toast, so every confirmed
				// download ends with exactly one false callback.
				updateDone.updateDone(false);
			}
		}.execute();
	}
}

package com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MyProgress {
	private static ProgressDialog progressDialog;

	public static void show(Context context, String title, String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = ProgressDialog.show(context, title, message);
	}

	// Some callers run on an AsyncTask's background thread, so the dismiss is posted to the main
	// looper from there.
	public static void CancelDialog() {
		final ProgressDialog dialog = progressDialog;
		if (dialog == null) {
			return;
		}
		progressDialog = null;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

}

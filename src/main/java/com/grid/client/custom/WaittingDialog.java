/*
 * Shows a wait box while a request runs. Style 0 is a horizontal progress bar out of 100 with the
 * downloading text; any other style is a plain dialog with the loading layout. show closes any
 * earlier box first, so one instance holds at most one. Cancelling the box, for example with the
 * back key, calls the listener's onWaittingCancel.
 */
package com.grid.client.custom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.grid.client.R;
import com.grid.client.listener.WaitCancelListener;

/**
 * The wait shown during a request: style 1 a spinner with the loading text, style 0 a progress
 * bar for setProgress. Cancelling it (back key) tells the listener.
 */
public class WaittingDialog {
	private Dialog dialog;

	public void show(Context context, final WaitCancelListener listener, int style) {
		// Closes the previous box so dialog refers only to the new one.
		dismiss();
		if (style == 0) {
			ProgressDialog progress = new ProgressDialog(context);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setMessage(context.getString(R.string.downloading));
			progress.setMax(100);
			dialog = progress;
		} else {
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.view_loading);
		}
		// Touching outside does not close the box; only cancelling it does, and that reaches the
		// listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.onWaittingCancel();
				}
			}
		});
		dialog.show();
	}

	public void setProgress(int percent) {
		// Only the style 0 box has a bar; for other styles this call does nothing. percent uses
		// the 0..100 scale set in show.
		if (dialog instanceof ProgressDialog) {
			((ProgressDialog) dialog).setProgress(percent);
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}

/*
 * Shows a message box with one or two buttons and reports which one was pressed. Both show methods
 * inflate their layout, apply any button titles that were set, and go through show. show closes
 * any box this object still has open, so one instance holds at most one box. A click closes the
 * box and then calls the listener with 0 for OK or 1 for cancel. Titles, the outside-touch flag
 * and the key listeners take effect on the next box shown, except the OK key listener, which is
 * also set on the box open now.
 */
package com.grid.client.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.client.listener.MessageDialogListener;

/**
 * A message box with one button (OK) or two (OK and cancel). A click closes it, then tells the
 * listener 0 for OK and 1 for cancel.
 */
public class MessageDialog implements View.OnClickListener {
	/** Free for the caller, to tell its dialogs apart in the listener. */
	public int tag = 0;

	private AlertDialog dialog;
	private MessageDialogListener listener;
	/**
	 * show reads this, so a change applies to the next box.
	 */
	private boolean canTouchOutside = true;
	private DialogInterface.OnKeyListener okKeyListener;
	private DialogInterface.OnKeyListener okCancelKeyListener;
	/**
	 * When null, the button keeps the text from its layout; the same holds for btnCancelTitle.
	 */
	private String btnOKTitle;
	private String btnCancelTitle;

	public void showDialogOK(Context context, String message, MessageDialogListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_ok, null);
		((TextView) view.findViewById(R.id.common_dialog_ok_title)).setText(R.string.messagedialog_title);
		((TextView) view.findViewById(R.id.common_dialog_ok_message)).setText(message);
		bindButton((Button) view.findViewById(R.id.common_dialog_ok_ok), btnOKTitle);
		show(context, view, listener, okKeyListener);
	}

	public void showDialogOKCancel(Context context, String message, MessageDialogListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_ok_cancel, null);
		((TextView) view.findViewById(R.id.common_dialog_ok_cancel_title)).setText(R.string.messagedialog_title);
		((TextView) view.findViewById(R.id.common_dialog_ok_cancel_message)).setText(message);
		bindButton((Button) view.findViewById(R.id.common_dialog_ok_cancel_ok_btn), btnOKTitle);
		bindButton((Button) view.findViewById(R.id.common_dialog_ok_cancel_cancel_btn), btnCancelTitle);
		show(context, view, listener, okCancelKeyListener);
	}

	private void bindButton(Button button, String title) {
		if (title != null) {
			button.setText(title);
		}
		button.setOnClickListener(this);
	}

	private void show(Context context, View view, MessageDialogListener listener,
			DialogInterface.OnKeyListener keyListener) {
		// Closes any earlier box first, so dialog always refers to the box being shown.
		dismissMessageDialog();
		this.listener = listener;
		dialog = new AlertDialog.Builder(context).setView(view).create();
		dialog.setCanceledOnTouchOutside(canTouchOutside);
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Any view other than the cancel button counts as OK, including the only button of the
		// one-button box.
		int which = v.getId() == R.id.common_dialog_ok_cancel_cancel_btn ? 1 : 0;
		// The box is closed before the callback, so the listener can show a new box with this same
		// object.
		dismissMessageDialog();
		if (listener != null) {
			listener.onMessageDialogClick(this, which);
		}
	}

	public void dismissMessageDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the box was already hidden, so later calls find nothing to close.
		dialog = null;
	}

	public void setCanTouchOutside(boolean canTouchOutside) {
		this.canTouchOutside = canTouchOutside;
	}

	/**
	 * Unlike the other setters, this also applies to whatever box is open now, whichever kind it
	 * is.
	 */
	public void setDialogOKOnKeyListener(DialogInterface.OnKeyListener keyListener) {
		okKeyListener = keyListener;
		if (dialog != null) {
			dialog.setOnKeyListener(keyListener);
		}
	}

	public void setDialogOKCancelOnKeyListener(DialogInterface.OnKeyListener keyListener) {
		okCancelKeyListener = keyListener;
	}

	public void setBtnOKTitle(String title) {
		btnOKTitle = title;
	}

	public void setBtnCancelTitle(String title) {
		btnCancelTitle = title;
	}
}

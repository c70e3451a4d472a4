/*
 * Callback receiving the MessageDialog itself and the index of the chosen option.
 */
package com.grid.client.listener;

import com.grid.client.custom.MessageDialog;

public interface MessageDialogListener {
	public void onMessageDialogClick(MessageDialog dialog, int selectIdx);
}

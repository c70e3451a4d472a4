/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.grid.client.listener;

public interface WaitCancelListener {

	public void onWaittingCancel();
}

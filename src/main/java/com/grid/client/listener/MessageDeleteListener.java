/*
 * Callback that receives a message id string and its int position.
 */
package com.grid.client.listener;

public interface MessageDeleteListener {
	
	public void onMessageItemDeleted(String msgId, int position);

}

/*
 * Single-method callback that receives one untyped Object argument and returns nothing.
 */
package com.grid.client.listener;

public interface CheckNewMessageListener {
	
	public void startCheckNewMessage(Object obj);
}

/*
 * Receives whether a delivered login reply led to a successful login.
 */
package com.grid.client.integration;

public interface ILoginCallback {
	public void onLogin(boolean isLoginSuccess);
}

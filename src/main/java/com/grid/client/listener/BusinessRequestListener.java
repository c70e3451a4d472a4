package com.grid.client.listener;

import com.grid.client.httprequest.BusinessRequestCode;

public interface BusinessRequestListener {

	/**
	 * Called when a BusinessRequest ends. listenerID tells which request it was, since one
	 * listener may serve several. AlarmReceiver treats errorCode 1 as success.
	 */
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString);
}

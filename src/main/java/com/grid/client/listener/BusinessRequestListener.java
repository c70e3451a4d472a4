package com.grid.client.listener;

import com.grid.client.httprequest.BusinessRequestCode;

public interface BusinessRequestListener {

	/**
	 * Called when a BusinessRequest ends. listenerID tells which request it was, since one
	 * listener may serve several. errorCode is a BusinessRequestError value.
	 */
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString);
}

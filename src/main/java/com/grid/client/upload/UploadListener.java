/*
 * Receives an upload's status code and body, or -1 and null.
 */
package com.grid.client.upload;

public interface UploadListener {
	/**上传结束回调*/
	public abstract void onUploadFinished(int httpReponseCode, String reponseBody);
	
}

/*
 * Single-method callback that receives only an int image identifier.
 */
package com.grid.client.listener;

public interface EmojiSelectListener {
	
	public void onEmojiSelected(int imgId);

}

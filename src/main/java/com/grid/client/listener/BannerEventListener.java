/*
 * Callback pair for a banner; each method receives only an item's int index.
 */
package com.grid.client.listener;

public interface BannerEventListener {

	public void OnBannerItemClick(int index);
	
	public void OnBannerItemChanged(int index);
}

/*
 * Callback delivering an error code, the request's data object, the resulting Drawable and the
 * ImageCache that produced it.
 */
package com.grid.client.listener;

import android.graphics.drawable.Drawable;

import com.grid.client.cache.ImageCache;

public interface ImageCacheListener {
	/**
	 * 图片获取完毕时，调用该方法
	 * @param drawable 图片
	 */
	public void getImageFinished(int errorCode, Object data, Drawable drawable, ImageCache cache);
}

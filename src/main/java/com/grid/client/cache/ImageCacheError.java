/*
 * Result codes that ImageCache puts in Message.what and passes to
 * ImageCacheListener.getImageFinished.
 */
package com.grid.client.cache;

public class ImageCacheError {
	/**
	 * 表示该请求并没有返回有效的结果。
	 */
	final static public int FAIL = 0;
	/**
	 * 显然是成功的返回了操作结果。
	 */
	final static public int SUCCESS = 1;
	/**
	 * 请求已被取消。
	 */
	final static public int CANCELED = 2;
}

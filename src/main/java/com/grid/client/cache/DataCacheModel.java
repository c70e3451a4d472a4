/*
 * Serializable record of one URL's cached JSON body, plus the modification time, header and flags
 * DataCache uses to decide whether to save or refresh it.
 */
package com.grid.client.cache;

import java.io.Serializable;

public class DataCacheModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 最后一次保存数据的最后修改时间
	 */
	public long lastModifiedTime;
	/**
	 * 最后一次判断更新是否需要使用的头。
	 */
	public String lastHeader;
	/**
	 * 最后一次保存数据的时间。
	 */
	public long saveTime;
	/**
	 * 是否从网络取到了需要更新缓存的新数据。
	 */
	public boolean needUpdate;
	/**
	 * 缓存的最大存活时间。
	 */
	public long maxLifeTime;
	/**
	 * 缓存的数据内容。
	 */
	public StringBuffer content = new StringBuffer();
}

package com.grid.client.cache;

public enum DataCacheCode {
	/**
	 * It declares no constants. DataCache reports DataCacheError values.
	 */
	;
}

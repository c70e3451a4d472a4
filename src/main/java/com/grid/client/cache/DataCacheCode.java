package com.grid.client.cache;

public enum DataCacheCode {
	/**
	 * It declares no constants. DataCache reports plain ints 0, 1 and 2, matching DataCacheError.
	 */
	;
}

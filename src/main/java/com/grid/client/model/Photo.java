package com.grid.client.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Pairs a saved file name with its in-memory bitmap.
 */
public class Photo implements Serializable {

	public String savedName;
	/** Not serialized: a bitmap cannot be, and it is loaded again from savedName. */
	public transient Bitmap bitmap;
}

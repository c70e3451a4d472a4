/*
 * Plain data holder of three public string fields, with no behavior or validation.
 */
package com.grid.client.model;

public class Banner {

	public String contentUrl;
	public String imgUrl;
	public String contentName;
}

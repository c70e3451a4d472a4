/*
 * Serializable record mixing nullable Integer ids and status with coordinates and times kept as
 * strings.
 */
package com.grid.client.model;

import java.io.Serializable;

public class ImportantComponent implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer id;
	public String location;
	public Integer teamId;
	public Integer type;
	public String longitude;
	public String latitude;
	public String photoUrl;
	public String createTime;
	public Integer status;
}

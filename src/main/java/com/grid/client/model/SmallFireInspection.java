/*
 * Serializable inspection record of string answers, coordinates held as Long, and attached photos,
 * with no methods.
 */
package com.grid.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmallFireInspection implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String gridUnitId;
	public String item1;
	public String item2;
	public String item3;
	public String item4;
	public String item5;
	public String item6;
	public String item7;
	public String item7_days;
	public String item9;
	public String item10;
	public String item11;
	public String item12;
	public String item13;
	public String checkerName;
	public String checkTime;
	public String deptName;
	public String createTime;
	public Long longitude;
	public Long latitude;
	/**
	 * Starts empty, not null; each Photo serializes only savedName because its bitmap field is
	 * transient.
	 */
	public List<Photo> uploadPhotos = new ArrayList<Photo>();
}

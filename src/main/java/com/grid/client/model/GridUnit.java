/*
 * Serializable record of public text fields plus one nullable Integer, with no methods; any field
 * may be null.
 */
package com.grid.client.model;

import java.io.Serializable;

public class GridUnit implements Serializable {
	
	/**
	 * Keeping this value fixed lets instances serialized earlier still deserialize after
	 * compatible field changes.
	 */
	public static final long serialVersionUID = 1L;
	
	public String id;
	public String name;
	public String address;
	public String manager;
	public String teamManager;
	public String tel1;
	public String numberRange;
	public String areaCatalog; 
	public String unitType;
	public String bedNumber;
	public String buildingArea;
	public String buildingFloor;
	public String buildingHeight;
	public String monitorType;
	public String fourPower;
	public String homeFloor;
	public String areaType;
	public String areaType2;
	public String memo;
	public String tel2;
	public String person; 
	public String unitNumber;
	public String homeNumber;
	public String homeNumber2;
	public String basicInfo;
	public Integer hasAutoDevice;
	public String officeHeight;
}

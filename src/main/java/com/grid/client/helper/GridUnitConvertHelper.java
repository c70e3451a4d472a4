/*
 * Turns server JSON into GridUnit objects, one per array element. convert2GridUnits walks the
 * array and hands each object to convert2GridUnit; an element that isn't a JSON object makes the
 * whole call return null rather than a partial list.
 */
package com.grid.client.helper;

import com.grid.client.model.GridUnit;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridUnitConvertHelper {

  /**
   * An empty array gives an empty list; a null array throws NullPointerException, which the
   * JSONException catch does not handle.
   */
  public static List<GridUnit> convert2GridUnits(JSONArray json) {
    try {
      WDLog.i("parse grid unit json data , size:" + json.length());
      List<GridUnit> result = new ArrayList<GridUnit>();
      for (int t = 0; t < json.length(); t++) {
        JSONObject gridJson = json.getJSONObject(t);
        GridUnit grid = convert2GridUnit(gridJson);
        result.add(grid);
      }
      return result;
    } catch (JSONException e) {
      WDLog.i("parse grid unit json data error: " + e);
    }
    return null;
  }

  public static GridUnit convert2GridUnit(JSONObject jsonObject) {
    GridUnit grid;
    try {
      grid = new GridUnit();

      // optString never throws, so a missing key yields an empty string instead of rejecting the
      // unit.
      grid.id = jsonObject.optString("id");
      grid.name = jsonObject.optString("name");
      grid.address = jsonObject.optString("address");
      grid.person = jsonObject.optString("person");
      grid.manager = jsonObject.optString("manager");
      grid.tel1 = jsonObject.optString("tel1");
      grid.tel2 = jsonObject.optString("tel2");
      grid.unitType = jsonObject.optString("unitType");
      grid.monitorType = jsonObject.optString("monitorType");
      grid.areaType = jsonObject.optString("areaType");
      grid.fourPower = jsonObject.optString("fourPower");
      grid.numberRange = jsonObject.optString("numberRange");
      grid.teamManager = jsonObject.optString("teamManager");
      grid.basicInfo = jsonObject.optString("basicInfo");
      grid.memo = jsonObject.optString("memo");
      grid.areaCatalog = jsonObject.optString("areaCatalog");
      grid.areaType2 = jsonObject.optString("areaType2");
      // The only numeric field: optInt gives 0 when the key is missing or not readable as a
      // number, so 0 and absent look the same.
      grid.hasAutoDevice = jsonObject.optInt("hasAutoDevice");
      grid.buildingFloor = jsonObject.optString("buildingFloor");
      grid.homeFloor = jsonObject.optString("homeFloor");

      grid.buildingArea = jsonObject.optString("buildingArea");
      grid.buildingHeight = jsonObject.optString("buildingHeight");
      grid.officeHeight = jsonObject.optString("officeHeight");
      grid.unitNumber = jsonObject.optString("unitNumber");
      grid.homeNumber = jsonObject.optString("homeNumber");
      grid.homeNumber2 = jsonObject.optString("homeNumber2");
      grid.bedNumber = jsonObject.optString("bedNumber");
    } catch (Exception e) {
      WDLog.i("parse grid unit json error: " + e);
      grid = null;
    }
    return grid;
  }

}

/*
 * Builds SmallFireInspection records from JSON with strict getters, so one missing key rejects a
 * record. convert2InspectionList maps each array element through convert2Inspection and returns
 * null, not a partial list, if any element fails.
 */
package com.grid.client.helper;

import com.grid.client.model.Photo;
import com.grid.client.model.SmallFireInspection;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallInspectionConvertHelper {

  /**
   * Each getString throws JSONException when its key is absent, and the exception goes to the
   * caller; photos are added to fi.uploadPhotos, so SmallFireInspection must create that list.
   */
  public static SmallFireInspection convert2Inspection(JSONObject insItem) throws JSONException {
    SmallFireInspection fi = new SmallFireInspection();
    fi.id = insItem.getString("id");
    fi.gridUnitId = insItem.getString("gridUnitId");
    fi.deptName = insItem.getString("deptName");
    fi.createTime = insItem.getString("createTime");
    fi.checkTime = insItem.getString("checkTime");
    fi.item1 = insItem.getString("item1");
    fi.item2 = insItem.getString("item2");
    fi.item3 = insItem.getString("item3");
    fi.item4 = insItem.getString("item4");
    fi.item5 = insItem.getString("item5");
    fi.item10 = insItem.getString("item10");
    fi.item11 = insItem.getString("item11");
    fi.item12 = insItem.getString("item12");
    fi.item13 = insItem.getString("item13");
    fi.item9 = insItem.getString("item9");
    fi.item6 = insItem.getString("item6");
    fi.item7 = insItem.getString("item7");
    fi.item7_days = insItem.getString("item7_days");
    // uploadPhotos must be present, though an empty array is fine; only savedName is kept from
    // each photo entry.
    JSONArray jarray = insItem.getJSONArray("uploadPhotos");
    for (int k = 0; k < jarray.length(); k++) {
      JSONObject insPhotoItem = jarray.getJSONObject(k);
      Photo photo = new Photo();
      photo.savedName = insPhotoItem.getString("savedName");
      fi.uploadPhotos.add(photo);
    }
    return fi;
  }


  /**
   * The first failing element discards everything parsed so far and the method returns null.
   */
  public static List<SmallFireInspection> convert2InspectionList(JSONArray json) {
    try {
      WDLog.i("list inspection parserJsonData , size:" + json.length());
      List<SmallFireInspection> result = new ArrayList<SmallFireInspection>();
      for (int t = 0; t < json.length(); t++) {
        JSONObject jsonObj = json.getJSONObject(t);
        SmallFireInspection fi = convert2Inspection(jsonObj);
        result.add(fi);
      }
      return result;
    } catch (JSONException e) {
      WDLog.i("list inspection parserJsonData : " + e);
    }
    return null;
  }
}

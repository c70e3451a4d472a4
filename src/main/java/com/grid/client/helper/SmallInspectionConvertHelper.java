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
   * Every key is required: getString and getJSONArray throw JSONException if any field, or
   * uploadPhotos, is absent.
   */
  public static SmallFireInspection convert2Inspection(JSONObject insItem2) throws JSONException {
    SmallFireInspection fi = new SmallFireInspection();
    fi.id = insItem2.getString("id");
    fi.gridUnitId = insItem2.getString("gridUnitId");
    fi.deptName = insItem2.getString("deptName");
    fi.createTime = insItem2.getString("createTime");
    fi.checkTime = insItem2.getString("checkTime");
    fi.item1 = insItem2.getString("item1");
    fi.item2 = insItem2.getString("item2");
    fi.item3 = insItem2.getString("item3");
    fi.item4 = insItem2.getString("item4");
    fi.item5 = insItem2.getString("item5");
    fi.item10 = insItem2.getString("item10");
    fi.item11 = insItem2.getString("item11");
    fi.item12 = insItem2.getString("item12");
    fi.item13 = insItem2.getString("item13");
    fi.item9 = insItem2.getString("item9");
    fi.item6 = insItem2.getString("item6");
    fi.item7 = insItem2.getString("item7");
    fi.item7_days = insItem2.getString("item7_days");
    // Only savedName is kept for each uploaded photo.
    JSONArray jarray = insItem2.getJSONArray("uploadPhotos");
    for (int k = 0; k < jarray.length(); k++) {
      JSONObject insPhotoItem = jarray.getJSONObject(k);
      Photo photo = new Photo();
      photo.savedName = insPhotoItem.getString("savedName");
      fi.uploadPhotos.add(photo);
    }
    return fi;
  }


  /**
   * One malformed item makes the whole call return null. An empty array gives an empty list.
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

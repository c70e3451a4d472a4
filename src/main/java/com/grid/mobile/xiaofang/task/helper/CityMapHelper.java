/*
 * Holds a fixed, ordered table of city names and their string ids, built once in a static block.
 * getCitys returns the names in table order. The same index then picks a name out of getCityName
 * or an id out of getCityId.
 */
package com.grid.mobile.xiaofang.task.helper;

import android.util.Pair;

import java.util.Vector;

public class CityMapHelper {
    private static Vector<Pair<String, String>> cityMap = new Vector<Pair<String, String>>();
    static {
        cityMap.add(new Pair<String, String>("合肥市", "1"));
        cityMap.add(new Pair<String, String>("芜湖", "2"));
        cityMap.add(new Pair<String, String>("蚌埠", "3"));
        cityMap.add(new Pair<String, String>("淮南", "4"));
        cityMap.add(new Pair<String, String>("马鞍山", "5"));
        cityMap.add(new Pair<String, String>("淮北", "6"));
        cityMap.add(new Pair<String, String>("铜陵", "7"));
        cityMap.add(new Pair<String, String>("安庆", "8"));
        cityMap.add(new Pair<String, String>("黄山", "9"));
        cityMap.add(new Pair<String, String>("滁州", "10"));
        cityMap.add(new Pair<String, String>("阜阳", "11"));
        cityMap.add(new Pair<String, String>("宿州", "12"));
        cityMap.add(new Pair<String, String>("六安", "14"));
        cityMap.add(new Pair<String, String>("亳州", "15"));
        cityMap.add(new Pair<String, String>("宣城", "16"));
        cityMap.add(new Pair<String, String>("池州", "17"));
    }

    /**
     * Each name lands at the same index as its pair, so an index into this array can be passed
     * straight to getCityId.
     */
    public static String[] getCitys() {
        String[] cityArray = new String[cityMap.size()];
        for (int i = 0; i < cityMap.size(); i++) {
            cityArray[i] = cityMap.get(i).first;
        }
        return cityArray;
    }

    public static String getCityName(int index) {
        return cityMap.get(index).first;
    }

    /**
     * Ids do not follow index plus one throughout: getCityId(0) returns "1", but getCityId(12)
     * returns "14". Any index outside 0..15 throws ArrayIndexOutOfBoundsException from Vector.get.
     */
    public static String getCityId(int index) {
        return cityMap.get(index).second;
    }
}

package com.grid.client;

import android.content.res.Resources;

import com.grid.client.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings and the state of the login.
 */
public class GlobalConfig {

	/** Address of the grid server; every request path is appended to it. */
	public static String SERVER_URL = "http://127.0.0.1:18090/";

	/** Address of the task-accept service that new tasks are handed to. */
	public static String TASK_ACCEPT_SERVER_URL = "http://127.0.0.1:18090/";

	/** Prefix of the stored photo paths that the server hands out. */
	public static String DOCUMENT_SERVER_DOMAIN = SERVER_URL + "upload/";

	/** The logged-in user, set by the login. */
	public static User LOGIN_USER = null;

	public static String PARENT_TEAM_NAME = "";
	public static String PARENT_TEAM_PERSON = "";
	public static String PARENT_TEAM_TEL = "";

	/** Place-type catalog code ("1".."4") to its name. */
	public static Map<String, String> GRID_UNIT_AREA_CATALOG_MAP = new HashMap<String, String>();
	/** Catalog code ("1" small places, "2" larger places) to its map of type code to type name. */
	public static Map<String, Map<String, String>> GRID_UNIT_AREA_TYPE_MAP = new HashMap<String, Map<String, String>>();
	public static Map<String, String> GRID_UNIT_AREA_TYPE_MAP_SMALL = new HashMap<String, String>();
	public static Map<String, String> GRID_UNIT_AREA_TYPE_MAP_BIG = new HashMap<String, String>();

	/**
	 * Fills the place-type maps from the same arrays that the place-type picker offers: catalog
	 * "1".."4" are the groups, small-place types are "21" on, larger-place types "51" on.
	 */
	public static void loadPlaceTypes(Resources res) {
		String[] groups = res.getStringArray(R.array.groups);
		for (int i = 0; i < groups.length; i++) {
			GRID_UNIT_AREA_CATALOG_MAP.put(String.valueOf(i + 1), groups[i]);
		}
		String[] small = res.getStringArray(R.array.small_place);
		for (int i = 0; i < small.length; i++) {
			GRID_UNIT_AREA_TYPE_MAP_SMALL.put(String.valueOf(i + 21), small[i]);
		}
		String[] large = res.getStringArray(R.array.large_place);
		for (int i = 0; i < large.length; i++) {
			GRID_UNIT_AREA_TYPE_MAP_BIG.put(String.valueOf(i + 51), large[i]);
		}
		GRID_UNIT_AREA_TYPE_MAP.put("1", GRID_UNIT_AREA_TYPE_MAP_SMALL);
		GRID_UNIT_AREA_TYPE_MAP.put("2", GRID_UNIT_AREA_TYPE_MAP_BIG);
	}
}

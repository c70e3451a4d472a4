package com.grid.client;

import com.grid.client.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings and the state of the login.
 */
public class GlobalConfig {

	/** Address of the grid server; every request path is appended to it. */
	public static String SERVER_URL = "http://127.0.0.1:18090/";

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
}

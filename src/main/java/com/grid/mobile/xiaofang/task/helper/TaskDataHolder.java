/*
 * Process-wide static store for JSON responses, the login role and the relative action paths of
 * task statistics requests; any class can read or replace these fields.
 */
package com.grid.mobile.xiaofang.task.helper;

import org.json.JSONObject;

public class TaskDataHolder {
    public static JSONObject loginData = null;

    public static JSONObject daDuiRenWuGaiKuang = null;

    public static JSONObject zhiDuiRenWuGaiKuang = null;

    public static JSONObject renwuXiangQing = null;

    public static final String URL_LOAD_REN_WU_GAI_KUANG = "client/user_clientStatisticsTaskGrid.action";

    public static final String URL_LOAD_REN_WU_XIANG_QING = "client/user_clientStatisticsTask.action";

    /**
     * TaskHelper compares loginData's role with this value, ignoring case.
     */
    public static final String LOGIN_ROLE_ZONG_DUI = "1";

    public static String login_role;
}

/*
 * Decides from the role in TaskDataHolder.loginData whether the task status icons are shown.
 */
package com.grid.mobile.xiaofang.task.helper;

import org.json.JSONException;

public class TaskHelper {
    public static boolean isShowRenWuQingKuangIcons() {
        try {
            // Null data, a missing "role" key or a JSONException, which is printed, all give
            // false.
            if (TaskDataHolder.loginData != null && TaskDataHolder.loginData.has("role") && TaskDataHolder.LOGIN_ROLE_ZONG_DUI.equalsIgnoreCase(TaskDataHolder.loginData.getString("role"))) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}

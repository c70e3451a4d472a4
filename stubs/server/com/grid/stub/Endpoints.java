/*
 * The stand-in backend's actions (see StubServer): each answer is computed from the stored state
 * and the request.
 */
package com.grid.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Endpoints {

	/** The reply to one action, or null when there is no such action. */
	static JSONObject answer(StubServer s, String path, StubServer.Request req) throws JSONException {
		switch (path) {
		case "client/user_clientLogin.action": {
			JSONObject user = s.find("users", "name", req.get("name"));
			if (user == null || !user.getString("password").equals(req.get("password"))) {
				return fail(-2, "用户名或密码错误");
			}
			return loginReply(s, user);
		}
		case "wh/user_xcClientLogin.action": {
			JSONObject user = s.find("users", "name", req.get("name"));
			if (user == null || !s.db.getString("integrationKey").equals(req.get("loginkey"))) {
				return fail(-2, "用户名或密码错误");
			}
			return loginReply(s, user);
		}
		case "client/user_clientQueryUserInfo.action": {
			JSONObject user = s.find("users", "id", req.get("userId"));
			if (user == null) {
				return fail(1, "用户不存在");
			}
			JSONObject team = s.find("teams", "id", user.get("teamId"));
			return ok().put("user", userJson(user)).put("team", teamJson(team));
		}
		case "client/user_clientUpdatePass.action": {
			JSONObject user = s.find("users", "id", req.get("userId"));
			if (user == null || req.get("password") == null || req.get("password").isEmpty()) {
				return fail(1, "修改密码失败");
			}
			user.put("password", req.get("password"));
			return ok();
		}
		case "client/unit_clientListUnits.action": {
			JSONArray units = new JSONArray();
			JSONArray all = s.table("units");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("teamId").equals(req.get("teamId"))) {
					units.put(all.getJSONObject(i));
				}
			}
			return ok().put("pageInfo", new JSONObject().put("pageData", units));
		}
		case "client/unit_clientViewUnit.action": {
			JSONObject unit = s.find("units", "id", req.get("unitId"));
			return unit == null ? fail(1, "单位不存在") : ok().put("unit", unit);
		}
		case "client/unit_clientSave.action": {
			JSONObject unit = req.get("id") == null ? null : s.find("units", "id", req.get("id"));
			if (unit == null) {
				unit = new JSONObject().put("id", s.nextId("units"));
				s.table("units").put(unit);
			}
			unit.put("teamId", req.getInt("teamId")).put("name", req.get("unitName"))
					.put("address", req.get("unitAddress")).put("person", req.get("unitPerson"))
					.put("hasAutoDevice", req.getInt("hasAutoDevice"));
			for (String field : UNIT_FIELDS) {
				unit.put(field, req.params.containsKey(field) ? req.get(field) : "");
			}
			markTaskDone(s, req);
			return ok();
		}
		case "client/unit_clientDelete.action": {
			JSONObject unit = s.find("units", "id", req.get("id"));
			if (unit == null) {
				return fail(1, "单位不存在");
			}
			if (s.find("inspections", "gridUnitId", req.get("id")) != null) {
				return fail(2, "此单位已经被检查表引用,不能删除");
			}
			remove(s.table("units"), unit);
			return ok();
		}
		default:
			return null;
		}
	}

	/** The unit fields that the save form sends under their own names. */
	private static final String[] UNIT_FIELDS = { "tel1", "tel2", "buildingFloor", "buildingHeight",
			"buildingArea", "areaCatalog", "areaType", "areaType2", "smallStores", "smallUnitNumber",
			"bedNumber", "unitNumber", "officeHeight", "homeFloor", "homeNumber", "homeNumber2", "memo" };

	/** A submission made for a task ("taskId") completes that task. */
	static void markTaskDone(StubServer s, StubServer.Request req) throws JSONException {
		JSONObject task = req.get("taskId") == null ? null : s.find("tasks", "id", req.get("taskId"));
		if (task != null) {
			task.put("done", true);
		}
	}

	static void remove(JSONArray rows, JSONObject row) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.get(i) == row) {
				rows.remove(i);
				return;
			}
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("retcode", 0);
	}

	static JSONObject fail(int code, String message) throws JSONException {
		return new JSONObject().put("retcode", code).put("retmessage", message);
	}

	private static JSONObject loginReply(StubServer s, JSONObject user) throws JSONException {
		JSONObject team = s.find("teams", "id", user.get("teamId"));
		JSONObject parent = s.find("teams", "id", team.opt("parentId"));
		JSONObject reply = ok().put("user", userJson(user)).put("team", teamJson(team))
				.put("role", String.valueOf(team.getInt("role")));
		if (parent != null) {
			reply.put("parentTeamName", parent.getString("name"))
					.put("parentTeamPerson", parent.optString("person"))
					.put("parentTeamTel", parent.optString("tel"));
		}
		return reply;
	}

	private static JSONObject userJson(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getInt("id")).put("name", user.getString("name"))
				.put("password", user.getString("password"));
	}

	private static JSONObject teamJson(JSONObject team) throws JSONException {
		return new JSONObject().put("id", team.getInt("id")).put("name", team.getString("name"))
				.put("role", team.getInt("role"));
	}
}

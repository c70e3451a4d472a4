/*
 * The stand-in backend's actions (see StubServer): each answer is computed from the stored state
 * and the request.
 */
package com.grid.stub;

import java.text.SimpleDateFormat;
import java.util.Date;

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
			if (user == null || req.get("password") == null || req.get("password").isEmpty()
					|| !user.getString("password").equals(req.get("oldPassword"))) {
				return fail(1, "修改密码失败");
			}
			user.put("password", req.get("password"));
			return ok();
		}
		case "client/unit_clientListUnits.action": {
			JSONArray units = new JSONArray(where(s, "units", "teamId", req.get("teamId"), Integer.MAX_VALUE));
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
		case "client/small_clientListMyInspections.action": {
			JSONArray list = new JSONArray();
			for (JSONObject row : where(s, "inspections", "userId", req.get("userId"), Integer.MAX_VALUE)) {
				list.put(inspectionJson(s, row));
			}
			return ok().put("pageInfo", new JSONObject().put("pageData", list));
		}
		case "client/small_clientViewInspection.action": {
			JSONObject row = s.find("inspections", "id", req.get("id"));
			if (row == null) {
				return fail(1, "检查记录不存在");
			}
			boolean canEdit = row.optString("userId").equals(req.get("userId")) && !row.optBoolean("hasFlow");
			return ok().put("inspection", inspectionJson(s, row)).put("canEdit", canEdit ? 0 : 1);
		}
		case "client/small_clientSubmitInspection.action": {
			JSONObject row = req.get("id") == null ? null : s.find("inspections", "id", req.get("id"));
			if (row != null && row.optBoolean("hasFlow") && req.get("taskId") == null) {
				return fail(2, "此检查表已产生任务流程,不能修改");
			}
			if (taskDone(s, req)) {
				return fail(3, "任务已完成");
			}
			if (row == null) {
				row = new JSONObject().put("id", s.nextId("inspections")).put("createTime", now())
						.put("photos", new JSONArray()).put("item7_days", "");
				s.table("inspections").put(row);
			}
			for (String field : INSPECTION_FIELDS) {
				if (req.params.containsKey(field)) {
					row.put(field, req.get(field));
				}
			}
			if (req.get("taskId") != null) {
				row.put("hasFlow", true);
				JSONObject task = s.find("tasks", "id", req.get("taskId"));
				JSONObject unit = task == null ? null : s.find("units", "name", task.optString("unitName"));
				row.put("gridUnitId", unit == null ? "" : unit.optString("id"));
				row.put("unitName", req.get("unitName"));
			} else {
				row.put("gridUnitId", req.get("unitId"));
			}
			if (req.files.containsKey("photo")) {
				row.getJSONArray("photos").put(s.saveFile("inspection", req.files.get("photo")));
			}
			markTaskDone(s, req);
			return ok();
		}
		case "client/small_clientDeleteInspection.action": {
			JSONObject row = s.find("inspections", "id", req.get("id"));
			if (row == null || !row.optString("userId").equals(req.get("userId"))) {
				return fail(1, "删除消防检查信息失败");
			}
			if (row.optBoolean("hasFlow")) {
				return fail(2, "此检查表已产生任务流程,不能删除");
			}
			remove(s.table("inspections"), row);
			return ok();
		}
		case "client/task_findMyUnCompleteTask.action": {
			JSONArray list = new JSONArray();
			JSONArray all = s.table("tasks");
			for (int i = 0; i < all.length() && list.length() < req.getInt("pageSize"); i++) {
				JSONObject task = all.getJSONObject(i);
				if (task.optString("userId").equals(req.get("userId")) && !task.optBoolean("done")) {
					list.put(pick(task, "id", "type", "checkTime", "generateTime", "unitName", "flag", "fireId",
							"status", "isComp"));
				}
			}
			return ok().put("retdata", new JSONObject().put("list", list));
		}
		case "client/publicity_clientSubmit.action": {
			JSONObject user = s.find("users", "id", req.get("userId"));
			if (user == null) {
				return fail(1, "用户不存在");
			}
			if (taskDone(s, req)) {
				return fail(3, "任务已完成");
			}
			JSONObject row = new JSONObject().put("id", s.nextId("publicities")).put("userId", req.getInt("userId"))
					.put("taskId", req.get("taskId")).put("createTime", now()).put("creator", user.getString("name"))
					.put("latitude", req.get("latitude")).put("longitude", req.get("longitude"))
					.put("otherInfo", req.get("otherInfo"))
					.put("photoPath", req.files.containsKey("photo") ? s.saveFile("publicity", req.files.get("photo")) : JSONObject.NULL);
			for (String flag : new String[] { "verbalRemind", "giveMaterial", "takeTrain", "other" }) {
				row.put(flag, "1".equals(req.get(flag)) ? 1 : 0);
			}
			s.table("publicities").put(row);
			markTaskDone(s, req);
			return ok();
		}
		case "client/publicity_clentList.action": {
			JSONArray list = new JSONArray(where(s, "publicities", "userId", req.get("userId"), req.getInt("pageSize")));
			return ok().put("retdata", new JSONObject().put("list", list));
		}
		case "client/task_findMyTask.action": {
			JSONArray list = new JSONArray();
			JSONArray all = s.table("feedbackTasks");
			for (int i = 0; i < all.length(); i++) {
				JSONObject task = all.getJSONObject(i);
				if (task.optString("userId").equals(req.get("userId")) && task.optString("flag").equals(req.get("flag"))) {
					list.put(pick(task, "id", "unitName", "checkTime", "status", "isComp", "flag", "fireId"));
				}
			}
			return ok().put("retdata", new JSONObject().put("list", list));
		}
		case "client/small_clientShow.action": {
			JSONObject task = s.find("feedbackTasks", "id", req.get("taskId"));
			JSONObject fire = task == null || !task.optString("userId").equals(req.get("userId")) ? null
					: s.find("fireRecords", "id", req.get("id"));
			return ok().put("retdata", new JSONObject().put("fire", fire == null ? new JSONObject() : fire));
		}
		case "client/user_clientReportFire.action": {
			if (s.find("users", "id", req.get("userId")) == null) {
				return fail(1, "用户不存在");
			}
			s.table("fireReports").put(new JSONObject().put("id", s.nextId("fireReports"))
					.put("userId", req.getInt("userId")).put("latitude", req.get("latitude"))
					.put("longitude", req.get("longitude")).put("location", req.get("location"))
					.put("createTime", now()).put("photoUrl", req.files.containsKey("photo")
							? s.saveFile("fire", req.files.get("photo")) : JSONObject.NULL));
			return ok();
		}
		case "client/ic_clientSave.action": {
			if (s.find("users", "id", req.get("userId")) == null || !req.files.containsKey("photo")) {
				return fail(1, "关键部件信息不完整");
			}
			s.table("components").put(new JSONObject().put("id", s.nextId("components"))
					.put("userId", req.getInt("userId")).put("type", req.getInt("type"))
					.put("location", req.get("location")).put("longitude", req.get("longitude"))
					.put("latitude", req.get("latitude")).put("status", req.getInt("status"))
					.put("createTime", now()).put("photoUrl", s.saveFile("component", req.files.get("photo"))));
			return ok();
		}
		case "client/ic_clientList.action": {
			JSONArray list = new JSONArray(where(s, "components", "userId", req.get("userId"), Integer.MAX_VALUE));
			return ok().put("retdata", new JSONObject().put("list", list));
		}
		case "client/user_clientStatisticsTaskGrid.action":
		case "client/user_clientStatisticsTask.action": {
			if (s.find("teams", "id", req.get("teamId")) == null) {
				return fail(1, "没有该单位的任务统计数据");
			}
			boolean byLevel = path.endsWith("TaskGrid.action");
			JSONArray rows = new JSONArray();
			JSONArray teams = s.table("teams");
			for (int i = 0; i < teams.length() && rows.length() < req.getInt("pageSize"); i++) {
				JSONObject child = teams.getJSONObject(i);
				if (child.optString("parentId").equals(req.get("teamId"))) {
					rows.put(byLevel ? levelStatistics(s, child) : kindStatistics(s, child));
				}
			}
			return ok().put("data", new JSONObject().put("pageData", rows));
		}
		case "wirelessdata/taskAccept.action": {
			JSONObject accepted = new JSONObject().put("id", s.nextId("acceptedTasks"));
			for (java.util.Map.Entry<String, String> field : req.params.entrySet()) {
				accepted.put(field.getKey(), field.getValue());
			}
			s.table("acceptedTasks").put(accepted);
			return ok();
		}
		case "client/version_clientCheckUpgrade.action": {
			JSONObject latest = s.db.getJSONObject("appVersion");
			int sent = req.getInt("versionCode");
			int state = sent >= latest.getInt("versionCode") ? 0 : sent < latest.getInt("minVersionCode") ? 2 : 1;
			return ok().put("upgradeState", state).put("versionCode", latest.getString("versionCode"))
					.put("versionTitle", latest.getString("versionTitle"))
					.put("upgradeInfo", latest.getString("upgradeInfo"))
					.put("appDownloadUrl", s.baseUrl() + latest.getString("file"));
		}
		default:
			return null;
		}
	}

	private static final String[] LEVELS = { "big", "mid", "small", "administrator", "police" };

	/** The grid tasks of the team and of every team below it. */
	private static java.util.List<JSONObject> tasksUnder(StubServer s, JSONObject team) throws JSONException {
		java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
		JSONArray tasks = s.table("gridTasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject owner = s.find("teams", "id", tasks.getJSONObject(i).opt("teamId"));
			while (owner != null && owner.getInt("id") != team.getInt("id")) {
				owner = s.find("teams", "id", owner.opt("parentId"));
			}
			if (owner != null) {
				found.add(tasks.getJSONObject(i));
			}
		}
		return found;
	}

	/** Per grid level: its tasks, the done ones and the whole-number percent done. */
	private static JSONObject levelStatistics(StubServer s, JSONObject team) throws JSONException {
		JSONObject row = new JSONObject().put("teamId", team.getInt("id")).put("teamName", team.getString("name"));
		java.util.List<JSONObject> tasks = tasksUnder(s, team);
		for (String level : LEVELS) {
			int total = 0;
			int done = 0;
			for (JSONObject task : tasks) {
				if (level.equals(task.getString("level"))) {
					total++;
					done += task.getBoolean("done") ? 1 : 0;
				}
			}
			row.put(level + "Task", total).put(level + "TaskComplete", done)
					.put(level + "Percent", total == 0 ? 0 : Math.round(done * 100f / total));
		}
		return row;
	}

	/** Per grid level and kind of task: its tasks and the done ones; and the hazards found. */
	private static JSONObject kindStatistics(StubServer s, JSONObject team) throws JSONException {
		JSONObject row = new JSONObject().put("teamId", team.getInt("id")).put("teamName", team.getString("name"));
		int problems = 0;
		for (String level : LEVELS) {
			for (String kind : new String[] { "Inspaction", "Meeting", "Publicity" }) {
				row.put(level + kind + "Task", 0).put(level + kind + "TaskComplete", 0);
			}
		}
		for (JSONObject task : tasksUnder(s, team)) {
			String kind = task.getString("kind");
			String key = task.getString("level") + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Task";
			row.put(key, row.getInt(key) + 1);
			row.put(key + "Complete", row.getInt(key + "Complete") + (task.getBoolean("done") ? 1 : 0));
			problems += task.optBoolean("hazard") ? 1 : 0;
		}
		return row.put("problemFound", problems);
	}

	/** The rows of the table whose field equals value (compared as text), at most limit of them. */
	private static java.util.List<JSONObject> where(StubServer s, String table, String field, String value, int limit)
			throws JSONException {
		java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		JSONArray all = s.table(table);
		for (int i = 0; i < all.length() && rows.size() < limit; i++) {
			if (all.getJSONObject(i).optString(field).equals(value)) {
				rows.add(all.getJSONObject(i));
			}
		}
		return rows;
	}

	/** A copy of the row with just these fields. */
	private static JSONObject pick(JSONObject row, String... fields) throws JSONException {
		JSONObject out = new JSONObject();
		for (String field : fields) {
			out.put(field, row.opt(field));
		}
		return out;
	}

	/** The inspection fields that the form sends under their own names. */
	private static final String[] INSPECTION_FIELDS = { "userId", "teamId", "checkTime", "latitude",
			"longitude", "item1", "item2", "item3", "item4", "item5", "item6", "item7", "item7_days", "item9",
			"item10", "item11", "item12", "item13" };

	/** An inspection as the client reads it: its unit's name and its photos' saved names. */
	private static JSONObject inspectionJson(StubServer s, JSONObject row) throws JSONException {
		JSONObject json = new JSONObject(row.toString());
		JSONObject unit = s.find("units", "id", row.optString("gridUnitId"));
		json.put("deptName", unit != null ? unit.getString("name") : row.optString("unitName"));
		JSONArray photos = new JSONArray();
		JSONArray names = row.getJSONArray("photos");
		for (int i = 0; i < names.length(); i++) {
			photos.put(new JSONObject().put("savedName", names.getString(i)));
		}
		json.put("uploadPhotos", photos);
		for (String field : INSPECTION_FIELDS) {
			json.put(field, row.optString(field));
		}
		return json;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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

	/** A task that is already done takes no second submission. */
	static boolean taskDone(StubServer s, StubServer.Request req) throws JSONException {
		JSONObject task = req.get("taskId") == null ? null : s.find("tasks", "id", req.get("taskId"));
		return task != null && task.optBoolean("done");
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

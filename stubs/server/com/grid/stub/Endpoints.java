/*
 * The stand-in backend's actions (see StubServer): each answer is computed from the stored state
 * and the request.
 */
package com.grid.stub;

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
		default:
			return null;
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

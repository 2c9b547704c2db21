// Stand-in for the platform's backend server (not part of the app): the notices of the seed
// (/push/getPushList, /push/getPushContent) and the update package named by /server/androidVersion
// (/download/...). The platform's signed release build can't be had, so the package it serves is an
// unsigned placeholder (a line of text), which the app's signature check must refuse.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class NoticeApi {
	static void register(BackendServer s) {
		s.on("/push/getPushList.action", r -> {
			List<JSONObject> notices = new ArrayList<>();
			JSONArray a = r.st.seed.getJSONArray("notices");
			for (int i = 0; i < a.length(); i++) notices.add(a.getJSONObject(i));
			return Reply.ok(r.page(notices, n -> notice(r, n)));
		});
		s.on("/push/getPushContent.action", r -> {
			JSONArray a = r.st.seed.getJSONArray("notices");
			for (int i = 0; i < a.length(); i++) {
				JSONObject n = a.getJSONObject(i);
				if (!n.getString("id").equals(r.p("id"))) continue;
				JSONObject j = notice(r, n).put("sendCount", n.optString("sendCount", "1"));
				JSONArray list = j.getJSONArray("list");
				for (int k = 0; k < list.length(); k++) list.getJSONObject(k).put("id", n.getString("id") + "-" + k);
				return Reply.ok(j);
			}
			return Reply.fail("0", "公告不存在");
		});
		s.on("/download/*", r -> {
			JSONObject v = r.st.seed.getJSONObject("version");
			return Reply.raw(200, "application/vnd.android.package-archive", "lorretro " + v.getString("versionName")
					+ " (versionCode " + v.getString("versionCode") + "): unsigned placeholder of the update package\n");
		});
	}

	/** A list item: the seed's notice with its url made absolute. */
	static JSONObject notice(Req r, JSONObject n) {
		try {
			JSONObject j = new JSONObject();
			for (String k : new String[] { "id", "title", "jumpModule", "createTime", "jtype", "sendType", "createId", "content" })
				j.put(k, n.getString(k));
			j.put("list", new JSONArray(n.optJSONArray("list") == null ? "[]" : n.getJSONArray("list").toString()));
			if (n.has("url")) j.put("url", r.url(n.getString("url")));
			return j;
		} catch (Exception e) { throw new RuntimeException(e); }
	}
}

// Stand-in for the platform's backend server (not part of the app): one decoded request as the app
// sends it (BaseActivity.business): query + x-www-form-urlencoded params, and when a `body` param is
// there, its AES-decrypted JSON, checked against `digest` = md5hex(timestamp + AES_PASSWORD + json).
package stubs.server;

import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Req {
	public final BackendServer server;
	public final State st;
	/** Path from the root, e.g. "/app/user/login.action". */
	public final String method, path;
	/** Query and form params (leftovers from earlier calls of the same screen included). */
	public final Map<String, String> params;
	/** Decrypted body, or empty. */
	public final JSONObject body;

	Req(BackendServer server, State st, String method, String path, Map<String, String> params) throws Exception {
		this.server = server; this.st = st; this.method = method; this.path = path; this.params = params;
		String enc = params.get("body");
		if (enc == null) {
			body = new JSONObject();
			return;
		}
		String plain = Cryptos.aesDecrypt(enc, ConstantValue.AES_PASSWORD);
		if (plain == null) throw Reply.no("请求数据解密失败");
		if (!DigestUtils.md5Hex(params.get("timestamp") + ConstantValue.AES_PASSWORD + plain).equals(params.get("digest")))
			throw Reply.no("签名校验失败");
		body = plain.isEmpty() ? new JSONObject() : new JSONObject(plain);
	}

	/** Value from the body, else from the params, else "". For encrypted endpoints. */
	public String s(String key) {
		if (body.has(key)) return body.optString(key);
		return p(key);
	}

	/** Value from the params only, else "". For plain endpoints (a stale `body` may ride along). */
	public String p(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	/** The user named by userId + token; otherwise throws LoginAgain (sc "1"). */
	public State.User user() {
		State.User u = st.users.get(s("userId"));
		if (u == null || u.token.isEmpty() || !u.token.equals(s("token"))) throw new Reply.LoginAgain();
		return u;
	}

	/** Refuses with sc "0" and mes unless ok. */
	public void need(boolean ok, String mes) {
		if (!ok) throw Reply.no(mes);
	}

	/** A positive amount with at most 2 decimals from s(key), else refused. */
	public BigDecimal money(String key) {
		try {
			BigDecimal v = new BigDecimal(s(key).trim());
			if (v.signum() > 0 && v.scale() <= 2) return v;
		} catch (NumberFormatException e) { }
		throw Reply.no("请输入正确的金额");
	}

	/** Absolute URL of a path under /app, e.g. url("/img/a.png"). */
	public String url(String appPath) { return server.appUri() + appPath; }

	/** One page {"content":[...],"hasNext":"1"|"0"} of items, by s("page") (from 1) and s("size") (default 10). */
	public <T> JSONObject page(List<T> items, Function<T, JSONObject> f) {
		int page = Math.max(1, num(s("page"), 1)), size = Math.max(1, num(s("size"), 10));
		List<JSONObject> out = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) out.add(f.apply(items.get(i)));
		try {
			return new JSONObject().put("content", new org.json.JSONArray(out)).put("hasNext", items.size() > page * size ? "1" : "0");
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static int num(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
	}
}

// Stand-in for the platform's backend server (not part of the app): one HTTP reply. JSON replies use
// the platform's envelope {"sc","mes","body"}; sc "200" = success, "0" = refused (mes is toasted),
// "1" = log in again.
package stubs.server;

import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
	final int status;
	final String type;
	final byte[] data;
	final String sc, mes;

	private Reply(int status, String type, byte[] data, String sc, String mes) {
		this.status = status; this.type = type; this.data = data; this.sc = sc; this.mes = mes;
	}

	private static Reply envelope(String sc, String mes, Object body) {
		try {
			JSONObject j = new JSONObject().put("sc", sc).put("mes", mes);
			if (body != null) j.put("body", body);
			return new Reply(200, "application/json; charset=UTF-8", j.toString().getBytes(StandardCharsets.UTF_8), sc, mes);
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** A JSON object of key, value pairs; a null value is sent as "". */
	public static JSONObject json(Object... kv) { return put(new JSONObject(), kv); }

	/** Adds key, value pairs to j; a null value is sent as "". */
	public static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int k = 0; k < kv.length; k += 2) j.put((String) kv[k], kv[k + 1] == null ? "" : kv[k + 1]);
		} catch (Exception e) { throw new RuntimeException(e); }
		return j;
	}

	/** sc "200" with a plain body (JSONObject, JSONArray, or null for none). */
	public static Reply ok(Object plainBody) { return envelope("200", "成功", plainBody); }

	/** sc "200" with body = Cryptos.aesEncrypt(json.toString()) (json: JSONObject or a bare JSONArray). */
	public static Reply okEnc(Object bodyJson) {
		return envelope("200", "成功", Cryptos.aesEncrypt(bodyJson.toString(), ConstantValue.AES_PASSWORD));
	}

	public static Reply fail(String sc, String mes) { return envelope(sc, mes, null); }

	public static Reply text(String s) { return raw(200, "text/plain; charset=UTF-8", s); }

	public static Reply html(String s) { return raw(200, "text/html; charset=UTF-8", s); }

	/** A small HTML page with a heading and the given inner HTML. */
	public static Reply page(String title, String bodyHtml) {
		return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + bodyHtml + "</body></html>");
	}

	public static Reply png(byte[] png) { return new Reply(200, "image/png", png, null, null); }

	static Reply raw(int status, String type, String s) {
		return new Reply(status, type, s.getBytes(StandardCharsets.UTF_8), null, null);
	}

	/** Thrown by handlers to answer with a refusal at once (see Req.need / Reply.no). */
	public static class Refused extends RuntimeException {
		final Reply reply;
		Refused(Reply r) { super(r.mes, null, false, false); reply = r; }
	}

	/** Unknown user or token: {"sc":"1","mes":"请重新登录"}. */
	public static final class LoginAgain extends Refused {
		LoginAgain() { super(fail("1", "请重新登录")); }
	}

	/** A refusal with sc "0": {@code throw Reply.no("密码错误")}. */
	public static Refused no(String mes) { return new Refused(fail("0", mes)); }
}

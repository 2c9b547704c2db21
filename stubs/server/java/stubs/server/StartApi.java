// Stand-in for the platform's backend server (not part of the app): start and home endpoints
// (server time, start image, app version, banners, recommended bids), the placeholder pictures
// under /app/img/ and the seed's static pages (/app/static/..., /term/...).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StartApi {
	private static final Pattern SIZED = Pattern.compile("(.*)@(\\d+)x(\\d+)");

	static void register(BackendServer s) {
		s.on("/server/time.action", r -> Reply.text(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
		s.on("/server/startupImg.action", r -> {
			JSONObject j = r.st.seed.getJSONObject("startImg");
			return Reply.ok(new JSONObject().put("showTime", j.getLong("showTime"))
					.put("url", r.url(j.getString("path"))).put("version", j.getString("version")));
		});
		s.on("/server/androidVersion.action", r -> {
			JSONObject v = new JSONObject(r.st.seed.getJSONObject("version").toString());
			return Reply.ok(v.put("url", r.url(v.getString("url"))));
		});
		s.on("/home/banner.action", r -> {
			JSONArray in = r.st.seed.getJSONArray("banners"), out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				JSONObject b = in.getJSONObject(i);
				out.put(new JSONObject().put("picturePath", r.url(b.getString("picture")))
						.put("title", b.getString("title")).put("url", r.url(b.getString("link"))));
			}
			return Reply.ok(out);
		});
		s.on("/home/bid.action", r -> {
			JSONArray out = new JSONArray();
			for (State.Bid b : r.st.bids) if (b.recommend) out.put(b.item());
			for (State.Transfer t : r.st.transfers) if (t.status.equals("0")) out.put(InvestApi.transferItem(r.st, t));
			return Reply.ok(out);
		});
		s.on("/img/*", StartApi::picture);
		s.on("/static/*", StartApi::page);
		s.onRoot("/term/*", StartApi::page);
	}

	/** A seed page, keyed in seed "pages" by its path from the root. */
	static Reply page(Req r) throws Exception {
		JSONObject p = r.st.seed.getJSONObject("pages").optJSONObject(r.path);
		return p == null ? Reply.raw(404, "text/plain; charset=UTF-8", "not found") : Reply.page(p.optString("title"), p.optString("html"));
	}

	/** /img/<name>[@WxH].png: one solid colour from seed "pictures" {name: {color, size}}. */
	static Reply picture(Req r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.png$", ""), size = "96x96";
		Matcher m = SIZED.matcher(name);
		JSONObject pic = r.st.seed.getJSONObject("pictures").optJSONObject(m.matches() ? m.group(1) : name);
		int rgb = pic != null ? Integer.parseInt(pic.optString("color", "#808080").substring(1), 16) : 0x808080 ^ (name.hashCode() & 0x3F3F3F);
		if (m.matches()) size = m.group(2) + "x" + m.group(3);
		else if (pic != null) size = pic.optString("size", size);
		String[] wh = size.split("x");
		return Reply.png(png(Math.min(2000, Integer.parseInt(wh[0])), Math.min(2000, Integer.parseInt(wh[1])), rgb));
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { for (int y = 0; y < h; y++) d.write(row); }
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 c = new CRC32();
		c.update(t); c.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array()); out.write(t); out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
	}
}

// Stand-in for the platform's backend server (not part of the app): a small working replacement on
// the JDK's HTTP server, loopback only, free port, started in-process by the tests and the start command.
//
// Core API (for endpoint groups and tests):
//   BackendServer.get()      starts the one server (first call) and sets the System properties
//                            lorretro.app_uri / lorretro.ip that util/ConstantValue reads; call it
//                            before any app class touches ConstantValue.
//   reset()                  fresh state from stubs/server/seed.json (tests call it).
//   smsCode(phone)           last SMS code made for a phone (also printed: "[stub] SMS code for ...").
//   with(st -> ...)          read/change the State under the lock.
//   on(path, r -> reply)     route for a path under /app, e.g. on("/user/login.action", ...);
//                            a path ending in "/*" matches every path under it. onRoot(...) for paths
//                            outside /app. Anything else answers 404.
// A group is a class with `static void register(BackendServer s)` listed in the constructor below.
// Handlers run one at a time under the lock. In a handler: r.s(key) reads the decrypted body then
// the params, r.p(key) the params only (plain endpoints), r.user() resolves userId + token or
// answers sc "1", r.need(cond, mes) refuses with sc "0", r.money(key), r.page(list, fn), r.url(path);
// r.st is the State. Answer with Reply.ok(plain) / okEnc(json) / fail(sc, mes) / text / html / page / png.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class BackendServer {
	public interface Handler { Reply handle(Req r) throws Exception; }

	private static BackendServer instance;
	private final HttpServer http;
	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private final Object lock = new Object();
	private State state = State.load();
	public final int port;

	public static synchronized BackendServer get() {
		if (instance == null) {
			try { instance = new BackendServer(); } catch (IOException e) { throw new RuntimeException(e); }
			System.setProperty("lorretro.app_uri", instance.appUri());
			System.setProperty("lorretro.ip", instance.ip());
		}
		return instance;
	}

	private BackendServer() throws IOException {
		// ---- endpoint groups: one line each ----
		StartApi.register(this);
		UserApi.register(this);
		LoanApi.register(this);
		NoticeApi.register(this);
		RecordsApi.register(this);
		InvestApi.register(this);
		WealthApi.register(this);
		// ---- end of groups ----
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		port = http.getAddress().getPort();
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		Thread starter = new Thread(http::start); // the dispatcher inherits daemon: the server never keeps the JVM alive
		starter.setDaemon(true);
		starter.start();
		try { starter.join(); } catch (InterruptedException e) { throw new IOException(e); }
		System.out.println("[stub] backend stand-in on " + appUri());
	}

	public String ip() { return "http://127.0.0.1:" + port; }

	public String appUri() { return ip() + "/app"; }

	public void on(String path, Handler h) { routes.put("/app" + path, h); }

	public void onRoot(String path, Handler h) { routes.put(path, h); }

	public void reset() {
		synchronized (lock) { state = State.load(); }
	}

	public String smsCode(String phone) {
		synchronized (lock) { return state.sms.get(phone); }
	}

	public <T> T with(Function<State, T> f) {
		synchronized (lock) { return f.apply(state); }
	}

	private Handler route(String path) {
		Handler h = routes.get(path);
		if (h != null) return h;
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String k = e.getKey();
			if (k.endsWith("/*") && path.startsWith(k.substring(0, k.length() - 1))) return e.getValue();
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		Map<String, String> params = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), params);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		Handler h = route(path);
		Reply rep;
		try {
			if (h == null) rep = Reply.raw(404, "text/plain; charset=UTF-8", "not found");
			else synchronized (lock) { rep = h.handle(new Req(this, state, method, path, params)); }
		} catch (Reply.Refused e) {
			rep = e.reply;
		} catch (Exception e) {
			e.printStackTrace();
			rep = Reply.raw(500, "text/plain; charset=UTF-8", String.valueOf(e));
		}
		System.out.println("[stub] " + method + " " + path + " -> " + rep.status
				+ (rep.sc != null && !rep.sc.equals("200") ? " sc=" + rep.sc + " " + rep.mes : ""));
		ex.getResponseHeaders().set("Content-Type", rep.type);
		ex.sendResponseHeaders(rep.status, rep.data.length == 0 ? -1 : rep.data.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(rep.data); }
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}

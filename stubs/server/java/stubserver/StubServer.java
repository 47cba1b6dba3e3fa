package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stub server: stands in for the app's PHP back end (the API as NetService speaks it), on
 * 127.0.0.1, with its state in memory (State), seeded from stubs/server/seed.txt (or the file
 * the system property awjk.seed names). Run alone:
 * java stubserver.StubServer [port, default 8089] [seed file].
 *
 * Areas: each area file has a static register(StubServer s) that the constructor below calls, and
 * in it binds its actions: s.on("AppLogin", r -> { ...; return Json.ok().put(...); }). The action is
 * the path segment after the controller (Interface/AppLogin, SetMessage/SaveCID,
 * WxpayPay/unifiedOrder.php: "unifiedOrder.php"); a handler reads the Req (params, files, session,
 * login()), changes State, and returns the reply, or throws Fail(msg) for {Ret_Code:1, Msg}.
 * Shared data and helpers: State (users, members(), memberOf(), doctors, doctorJson(), products,
 * nextId(), now(), consult()); Req.pics() and Req.save("voice") keep uploads in State.files, which
 * Public/ReadImage, ReadEncryptionImage and ReadEncryptionVoice serve by Name.
 */
public class StubServer {
	/** A handler for one action. */
	public interface Handler {
		Json handle(Req r) throws Exception;
	}

	private static StubServer running;

	public final int port;
	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();

	private StubServer(int port) throws IOException {
		this.port = port;
		AccountApi.register(this);
		CatalogApi.register(this);
		DeviceApi.register(this);
		RecordApi.register(this);
		QaApi.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Binds a handler to an action name. */
	public void on(String action, Handler h) {
		handlers.put(action, h);
	}

	/** Starts the server once per JVM (later calls return the running one). */
	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				State.load(Paths.get(System.getProperty("awjk.seed", "stubs/server/seed.txt")));
				running = new StubServer(port);
				running.http.start();
				log("stub server on http://127.0.0.1:" + port + "/");
			} catch (IOException e) {
				throw new IllegalStateException("stub server: " + e, e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		if (args.length > 1) {
			System.setProperty("awjk.seed", args[1]);
		}
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}

	static void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	/** Requests are handled one at a time, holding State's lock (tests change State in-process). */
	private void serve(HttpExchange ex) throws IOException {
		synchronized (State.class) {
			serveLocked(ex);
		}
	}

	private void serveLocked(HttpExchange ex) throws IOException {
		try {
			State.Session session = session(ex);
			Req r = new Req(ex, session);
			if (r.controller.equals("Public") && r.action.startsWith("Read")) {
				byte[] data = State.files.get(r.p("Name"));
				if (data == null) {
					send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, type(r.p("Name")), data);
				}
				return;
			}
			Handler h = handlers.get(r.action);
			Json reply;
			int status = 200;
			if (h == null) {
				status = 404;
				reply = Json.fail(404, "接口不存在：" + r.controller + "/" + r.action);
			} else {
				try {
					reply = h.handle(r);
				} catch (Fail f) {
					reply = Json.fail(f.code, f.getMessage());
				}
			}
			log(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " " + r.params.keySet() + " -> "
					+ reply.get("Ret_Code") + " " + reply.get("Msg"));
			send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					Json.fail(500, "服务器错误：" + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The session of the PHPSESSID cookie; a new one (with Set-Cookie) when absent or unknown. */
	private static State.Session session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("PHPSESSID") && State.sessions.containsKey(kv[1])) {
					return State.sessions.get(kv[1]);
				}
			}
		}
		State.Session s = State.newSession();
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + s.id + "; path=/");
		return s;
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

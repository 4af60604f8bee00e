// Stands in for the app's backend server (the API behind http/API.java, base path /api): a small
// in-memory replacement on the JDK's built-in HTTP server, seeded from stubs/backend/seed.json
// (system property backend.seed). Start: java -cp ... backend.BackendServer 8081
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

	static final int PAGE_SIZE = 10;

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A failed call: the reply is {code, msg}. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A reply that is not the JSON envelope (pages, images, pay-notify answers). */
	static class Raw {
		final String type;
		final byte[] data;

		Raw(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** One request: query and body parameters (first value wins), uploaded files, token header. */
	static class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, Store.Upload> files = new HashMap<>();
		Store st;
		String token, path;
		byte[] body;

		String opt(String k) {
			String v = params.get(k);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		String need(String k) {
			String v = opt(k);
			if (v == null)
				throw new Fail(-15, "请求参数异常: " + k);
			return v;
		}

		Long optLong(String k) {
			try {
				return Long.valueOf(opt(k).trim());
			} catch (RuntimeException e) {
				return null;
			}
		}

		long needLong(String k) {
			return Long.parseLong(need(k).trim());
		}

		int intOr(String k, int def) {
			Long v = optLong(k);
			return v == null ? def : v.intValue();
		}

		Integer optInt(String k) {
			Long v = optLong(k);
			return v == null ? null : v.intValue();
		}

		boolean flag(String k) {
			String v = opt(k);
			return "1".equals(v) || "true".equals(v);
		}

		int page() {
			return Math.max(1, intOr("pageNo", 1));
		}

		/** The calling member: from a known token (which must agree with memberId), else memberId; may be null. */
		Store.Member viewer() {
			Long id = optLong("memberId");
			if (token != null) {
				Long t = st.tokens.get(token);
				if (t == null || (id != null && !id.equals(t)))
					throw new Fail(100003, "会话超时，请重新登录");
				return st.member(t);
			}
			return id == null ? null : st.member(id);
		}

		Store.Member me() {
			Store.Member m = viewer();
			if (m == null)
				throw new Fail(-1, "请先登录");
			return m;
		}
	}

	private final HttpServer server;
	private final Store store;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private BackendServer(Store store, int port) throws Exception {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", this::serve);
		MemberApi.routes(this);
		CommunityApi.routes(this);
		ShopApi.routes(this);
		server.start();
		store.baseUrl = baseUrl();
	}

	public static BackendServer start(int port) {
		try {
			String seed = System.getProperty("backend.seed", "stubs/backend/seed.json");
			return new BackendServer(Store.load(seed), port);
		} catch (Exception e) {
			throw new RuntimeException("backend start failed", e);
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("[backend] serving " + s.baseUrl());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	static Map<String, Object> ok() {
		return Store.map("code", 1, "msg", "成功");
	}

	/** Adds one page (pageNo from 1) of all under key, and totalPage. */
	static <T> Map<String, Object> page(Map<String, Object> res, String key, List<T> all, int pageNo,
			Function<T, Object> view) {
		List<Object> out = new ArrayList<>();
		for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(all.size(), pageNo * PAGE_SIZE); i++)
			out.add(view.apply(all.get(i)));
		res.put("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		res.put(key, out);
		return res;
	}

	// ---- HTTP plumbing

	private void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.st = store;
			r.path = ex.getRequestURI().getPath().substring("/api".length());
			r.token = ex.getRequestHeaders().getFirst("token");
			if (r.token != null && (r.token.isEmpty() || r.token.equals("null")))
				r.token = null;
			form(ex.getRequestURI().getRawQuery(), r);
			r.body = readAll(ex.getRequestBody());
			body(ex.getRequestHeaders().getFirst("Content-Type"), r);
			Object res;
			synchronized (store) {
				res = dispatch(r);
			}
			if (res instanceof Raw) {
				send(ex, 200, ((Raw) res).type, ((Raw) res).data);
			} else {
				send(ex, res == null ? 404 : 200, "application/json; charset=UTF-8",
						gson.toJson(res == null ? Store.map("code", 404, "msg", "no such path " + r.path) : res)
								.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private Object dispatch(Req r) {
		try {
			Handler h = routes.get(r.path);
			if (h != null)
				return h.handle(r);
			if (r.path.startsWith("/img/"))
				return new Raw("image/png", png(r.path.hashCode()));
			Store.Upload u = store.uploads.get(r.path);
			return u == null ? null : new Raw(u.contentType, u.data);
		} catch (Fail f) {
			return Store.map("code", f.code, "msg", f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return Store.map("code", 100009, "msg", "系统异常: " + e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void form(String raw, Req r) throws Exception {
		if (raw == null || raw.isEmpty())
			return;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
			r.params.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	/** The body's parameters: multipart (also when the Content-Type lies) or url-encoded. */
	private static void body(String type, Req r) throws Exception {
		byte[] b = r.body;
		if (b.length == 0)
			return;
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		String boundary = m.find() ? m.group(1) : null;
		if (boundary == null && b.length > 2 && b[0] == '-' && b[1] == '-') {
			int eol = indexOf(b, "\r\n".getBytes(), 0);
			boundary = new String(b, 2, eol - 2, StandardCharsets.ISO_8859_1);
		}
		if (boundary != null) {
			multipart(b, boundary, r);
		} else if (b[0] != '<' && b[0] != '{') {
			form(new String(b, StandardCharsets.UTF_8).trim(), r);
		}
	}

	private static void multipart(byte[] b, String boundary, Req r) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, d, 0);
		while (pos >= 0) {
			int start = pos + d.length + 2;
			int next = indexOf(b, d, start);
			int he = indexOf(b, "\r\n\r\n".getBytes(), start);
			if (next < 0 || he < 0 || he > next)
				break;
			String headers = new String(b, start, he - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, he + 4, next - 2);
			String name = attr(headers, "[; ]name"), file = attr(headers, "filename");
			if (file == null) {
				r.params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Store.Upload u = new Store.Upload();
				u.name = file;
				Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
				u.contentType = ct.find() ? ct.group(1) : "application/octet-stream";
				u.data = data;
				r.files.put(name, u);
			}
			pos = next;
		}
	}

	private static String attr(String headers, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A plain 64x64 PNG in a colour taken from the path: the seed's /img/ pictures. */
	static byte[] png(int seed) {
		int w = 64;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++)
				for (int c = 0; c < 3; c++)
					raw[y * (1 + w * 3) + 1 + x * 3 + c] = (byte) (0x60 + ((seed >> (c * 8)) & 0x7f));
		Deflater def = new Deflater();
		def.setInput(raw);
		def.finish();
		byte[] z = new byte[raw.length + 64];
		int zn = def.deflate(z);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", Arrays.copyOf(z, zn));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int4(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		int4(out, crc.getValue());
	}

	private static void int4(ByteArrayOutputStream out, long v) {
		out.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v }, 0, 4);
	}

	// ---- state, for tests (copies, taken under the store's lock)

	/** The whole state; read it inside synchronized (store()) while the server runs. */
	public Store store() {
		return store;
	}

	public String lastSmsCode(String mobile) {
		synchronized (store) {
			return store.smsCodes.get(mobile);
		}
	}

	public Store.Member member(long memberId) {
		return one(store.members, m -> m.memberId == memberId);
	}

	public Store.Member memberByMobile(String mobile) {
		return one(store.members, m -> mobile.equals(m.mobile));
	}

	public Store.Order order(long orderId) {
		return one(store.orders, o -> o.orderId == orderId);
	}

	public List<Store.Order> orders(long memberId) {
		return all(store.orders, o -> o.memberId == memberId);
	}

	public List<Store.CartLine> cartLines(long memberId) {
		return all(store.cart, c -> c.memberId == memberId);
	}

	public List<Store.Address> addresses(long memberId) {
		return all(store.addresses, a -> a.memberId == memberId);
	}

	/** Posts not deleted, of one author (memberId > 0) or of all (0). */
	public List<Store.Post> posts(long memberId) {
		return all(store.posts, p -> !p.deleted && (memberId == 0 || p.memberId == memberId));
	}

	public List<Store.Comment> comments(long postId) {
		return all(store.comments, c -> !c.deleted && c.postId == postId);
	}

	public List<Long> following(long memberId) {
		Store.Member m = member(memberId);
		return m == null ? new ArrayList<>() : new ArrayList<>(m.following);
	}

	public List<Long> followers(long memberId) {
		List<Long> l = new ArrayList<>();
		for (Store.Member m : all(store.members, m -> m.following.contains(memberId)))
			l.add(m.memberId);
		return l;
	}

	/** Messages to a member, all kinds (1 comment, 2 like, 3 follower, 4 system), with readType. */
	public List<Store.Message> messages(long memberId) {
		return all(store.messages, m -> m.toMemberId == memberId);
	}

	/** Customer-service lines of an order, oldest first. */
	public List<Store.Chat> chats(long orderId) {
		return all(store.chats, c -> c.orderId == orderId);
	}

	public List<Store.Report> reports() {
		return all(store.reports, r -> true);
	}

	public List<Store.Feedback> feedbacks() {
		return all(store.feedbacks, f -> true);
	}

	public List<Map<String, Object>> shares() {
		return all(store.shares, x -> true);
	}

	private <T> List<T> all(List<T> from, Predicate<T> p) {
		synchronized (store) {
			return Store.all(from, p);
		}
	}

	private <T> T one(List<T> from, Predicate<T> p) {
		synchronized (store) {
			return Store.find(from, p);
		}
	}

	/** An uploaded file by the URL the upload returned. */
	public Store.Upload upload(String url) {
		synchronized (store) {
			return store.uploads.get(url.substring(url.indexOf("/api/") + 4));
		}
	}

	// ---- the seller's side (no app screen does these)

	/** Ships a paid order (status 2 to 3) with a tracking number; null makes one up. */
	public void shipOrder(long orderId, String expressNo) {
		synchronized (store) {
			ShopApi.ship(store, store.order(orderId), expressNo);
		}
	}

	/** Adds a logistics trace line to a shipped order. */
	public void addTrace(long orderId, String station) {
		synchronized (store) {
			ShopApi.trace(store.order(orderId), station, System.currentTimeMillis());
		}
	}

	/** Customer service answers in an order's thread. */
	public void serviceReply(long orderId, String content) {
		synchronized (store) {
			Store.Order o = store.order(orderId);
			MemberApi.chat(store, o.memberId, orderId, content, false);
		}
	}

	/** A system notice to one member. */
	public void systemMessage(long memberId, String title, String content) {
		synchronized (store) {
			store.message(memberId, 4, 0, title, content);
		}
	}
}

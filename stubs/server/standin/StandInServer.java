/*
 * Stand-in for the app's server (its own server can't be had). The app reaches every host it
 * names through the JVM's proxy setting (http.proxyHost / http.proxyPort), which points here.
 * It reads requests off a plain ServerSocket (the app sends raw backslashes and spaces in its
 * query strings), keeps users, sessions and what they store in memory, and answers each call
 * by its last path segment, computed from what is stored and what the request says.
 * One session cookie spans all hosts. Tests and the start command call it directly.
 */
package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
	/** What a call that needs a login answers without one. */
	public static final String NO_LOGIN = "-82";

	private static StandInServer instance;

	public final Gson gson = new Gson();
	public final Map<Integer, User> users = new ConcurrentHashMap<Integer, User>();
	public final List<ChatType> chatTypes = new ArrayList<ChatType>();
	final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final ServerSocket socket;

	/** The calls of each part of the app, with what each part stores. */
	public AccountCalls account;
	public ForumCalls forum;
	public EventCalls events;
	public FosterCalls foster;
	public MachineCalls machines;
	public WalletCalls wallet;

	/** Starts the stand-in once per JVM on the proxy port of the setting. */
	public static synchronized StandInServer start() {
		if (instance == null) {
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
			System.setProperty("http.proxyHost", System.getProperty("http.proxyHost", "127.0.0.1"));
			System.setProperty("http.proxyPort", String.valueOf(port));
			try {
				instance = new StandInServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server: port " + port, e);
			}
		}
		return instance;
	}

	private StandInServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		reset();
		Thread t = new Thread("stand-in server") {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket s = socket.accept();
						new Thread("stand-in request") {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Forgets every user, session and stored thing. */
	public synchronized void reset() {
		users.clear();
		chatTypes.clear();
		sessions.clear();
		files.clear();
		calls.clear();
		account = new AccountCalls(this);
		forum = new ForumCalls(this);
		events = new EventCalls(this);
		foster = new FosterCalls(this);
		machines = new MachineCalls(this);
		wallet = new WalletCalls(this);
	}

	public int newId() {
		return ids.incrementAndGet();
	}

	/** The stored form of a text: each character as \\uXXXX, as the app escapes it. */
	public static String escape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/** Stores a user; the password is kept as the md5 the login check needs. */
	public User addUser(String telephone, String account, String password) {
		User u = new User();
		u.id = newId();
		u.telephone = telephone;
		u.account = escape(account);
		u.passwordMd5 = AccountCalls.md5(password);
		users.put(u.id, u);
		return u;
	}

	public ChatType addChatType(String name) {
		ChatType t = new ChatType();
		t.id = newId();
		t.content = escape(name);
		synchronized (chatTypes) {
			chatTypes.add(t);
		}
		return t;
	}

	public User findUser(String telephoneOrAccount) {
		for (User u : users.values()) {
			if (telephoneOrAccount.equals(u.telephone) || escape(telephoneOrAccount).equals(u.account)
					|| telephoneOrAccount.equals(u.account)) {
				return u;
			}
		}
		return null;
	}

	/** The plain text of a stored (escaped) one; other text stays as it is. */
	public static String unescape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape
				}
			}
			sb.append(s.charAt(i++));
		}
		return sb.toString();
	}

	/** A whole number that the request carries, or otherwise. */
	public static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** The page of a list that the request's firstResult and maxResult ask for. */
	public static <T> List<T> page(List<T> all, Request req) {
		int first = Math.max(0, number(req.p("firstResult"), 0));
		int max = number(req.p("maxResult"), all.size());
		List<T> out = new ArrayList<T>();
		for (int i = first; i < all.size() && out.size() < max; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** The bytes of the first part with a file name in a multipart body, the whole body without
	 * parts, or null. */
	public static byte[] filePart(Request req) {
		byte[] body = req.body;
		int b = req.contentType.indexOf("boundary=");
		if (b < 0) {
			return body.length == 0 ? null : body;
		}
		String boundary = req.contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (pos >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int next = headEnd < 0 ? -1
					: indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
			if (next < 0) {
				return null;
			}
			if (new String(body, pos, headEnd - pos, StandardCharsets.ISO_8859_1).contains("filename=")) {
				byte[] out = new byte[next - headEnd - 4];
				System.arraycopy(body, headEnd + 4, out, 0, out.length);
				return out;
			}
			pos = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- the stored things

	public static class User {
		public int id;
		public String account;
		public String telephone;
		public transient String passwordMd5;
		public String sex = "";
		public String age = "0";
		public String image_url = "";
		public String sign = "";
		/** 0 is a member; a test's own call makes one. */
		public int vip = 1;
		public int fosterPersonalApplication = -1;
		public int fosterPersonal = -1;
		/** The wallet's balance in cents; WalletCalls.credit changes it. */
		public transient int balance;
		public transient boolean restricted;
		public transient final List<Integer> caredTypes = new ArrayList<Integer>();
	}

	public static class ChatType {
		public int id;
		public String content;
	}

	public static class Session {
		final String id;
		public Integer userId;
		String time = "";
		final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

		Session(String id) {
			this.id = id;
		}
	}

	/** One request as a call sees it. */
	public static class Request {
		public String method, host, path, action;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public Session session;
		public byte[] body = new byte[0];
		public String contentType = "";

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	public interface Call {
		/** The reply text, or null for 404. */
		String answer(Request req);
	}

	/** A call that needs a login: without one it answers NO_LOGIN. */
	public abstract static class LoggedInCall implements Call {
		private final StandInServer server;

		protected LoggedInCall(StandInServer server) {
			this.server = server;
		}

		@Override
		public final String answer(Request req) {
			User u = server.user(req);
			return u == null ? NO_LOGIN : answer(req, u);
		}

		/** The reply to the logged-in user u. */
		public abstract String answer(Request req, User u);
	}

	public User user(Request req) {
		return req.session.userId == null ? null : users.get(req.session.userId);
	}

	// ---------------------------------------------------------------- the wire

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				s.close();
				return;
			}
			Map<String, String> headers = new LinkedHashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int i = line.indexOf(':');
				if (i > 0) {
					headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
				}
			}
			Request req = new Request();
			int first = requestLine.indexOf(' ');
			int last = requestLine.lastIndexOf(' ');
			req.method = requestLine.substring(0, first);
			String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
			req.host = headers.containsKey("host") ? headers.get("host") : "";
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				req.host = slash < 0 ? target.substring(7) : target.substring(7, slash);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int q = target.indexOf('?');
			req.path = q < 0 ? target : target.substring(0, q);
			if (q >= 0) {
				for (String pair : target.substring(q + 1).split("&")) {
					int e = pair.indexOf('=');
					String k = e < 0 ? pair : pair.substring(0, e);
					req.params.put(percentDecode(k), e < 0 ? "" : percentDecode(pair.substring(e + 1)));
				}
			}
			req.action = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".action", "");
			if (headers.containsKey("content-length")) {
				int n = Integer.parseInt(headers.get("content-length"));
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				while (n > 0) {
					int r = in.read(buf, 0, Math.min(buf.length, n));
					if (r < 0) {
						break;
					}
					body.write(buf, 0, r);
					n -= r;
				}
				req.body = body.toByteArray();
				req.contentType = headers.containsKey("content-type") ? headers.get("content-type") : "";
			}
			String newCookie = null;
			String sid = cookie(headers.get("cookie"));
			if (sid == null || !sessions.containsKey(sid)) {
				sid = "S" + newId() + Long.toHexString(System.nanoTime());
				sessions.put(sid, new Session(sid));
				newCookie = "JSESSIONID=" + sid + "; Path=/";
			}
			req.session = sessions.get(sid);
			respond(s.getOutputStream(), req, newCookie);
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void respond(OutputStream out, Request req, String newCookie) throws IOException {
		byte[] body = null;
		String type = "text/html; charset=UTF-8";
		byte[] file = files.get(req.path);
		if (file != null) {
			body = file;
			type = req.path.endsWith(".png") ? "image/png" : "image/jpeg";
		} else if (req.path.endsWith(".html")) {
			String name = req.path.substring(req.path.lastIndexOf('/') + 1);
			body = ("<html><head><title>" + name + "</title></head><body>" + req.host + req.path
					+ "</body></html>").getBytes(StandardCharsets.UTF_8);
		} else {
			Call call = calls.get(req.action);
			String text = call == null ? null : call.answer(req);
			if (text != null) {
				body = text.getBytes(StandardCharsets.UTF_8);
			}
		}
		System.out.println("[stand-in] " + req.method + " " + req.host + req.path + " " + req.params.keySet()
				+ " -> " + (body == null ? "404" : body.length + " bytes"));
		StringBuilder head = new StringBuilder();
		head.append(body == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		if (newCookie != null) {
			head.append("Set-Cookie: ").append(newCookie).append("\r\n");
		}
		if (body == null) {
			body = new byte[0];
		}
		head.append("Content-Length: ").append(body.length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(req.method)) {
			out.write(body);
		}
		out.flush();
	}

	private static String cookie(String header) {
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.startsWith("JSESSIONID=")) {
				return part.substring("JSESSIONID=".length());
			}
		}
		return null;
	}

	/** Decodes %XX escapes only: the app sends most text raw. */
	static String percentDecode(String s) {
		if (s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && isHex(b[i + 1]) && isHex(b[i + 2])) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(byte c) {
		return Character.digit(c, 16) >= 0;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c < 0 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}

// Stand-in backend for GeniKids (the real server can't be had): servers, routing, request parsing, XML, files.
package stubbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
	static final String APP_VERSION = "1.0";
	private static boolean started;
	private static int httpsPort;
	private static volatile boolean offline;
	private static final Map<String, String> sms = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();
	/** upload kind (from /file/<Kind>_Mobile.asp) → download folder */
	private static final Map<String, String> FOLDERS = Map.of("lunchmenuimage", "LunchMenu_Image", "talkimage", "Talk_Image",
			"memberchildimage", "Member_Image", "teacherprofileimage", "TeacherProfile_Image",
			"attachedfileimage", "AttachedFile_Image", "albumimage", "Album_Image", "institutionimage", "Institution_Image");

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			Store.load(System.getProperty("stub.seed", "stubs/backend/seed.txt"));
			ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "stub-backend");
				t.setDaemon(true);
				return t;
			});
			InetAddress local = InetAddress.getByName("127.0.0.1");
			httpsPort = Integer.getInteger("stub.https.port", 443);
			HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stub.http.port", 80)), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			// started from a daemon thread, the servers' dispatcher threads are daemons too: a test JVM can still exit
			Thread starter = new Thread(() -> {
				for (HttpServer s : new HttpServer[] { http, https }) {
					s.createContext("/", Backend::handle);
					s.setExecutor(pool);
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stub backend did not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** the last "SMS" code sent to a phone ("01012345678") */
	public static String lastSms(String phone) {
		return sms.get(phone);
	}

	/** runs the action while every request is dropped unanswered, as when the network is down: for the tests of a failed request */
	public static <T> T offline(Supplier<T> action) {
		offline = true;
		try {
			return action.get();
		} finally {
			offline = false;
		}
	}

	public static void offline(Runnable action) {
		offline(() -> {
			action.run();
			return null;
		});
	}

	/** runs the action while the backend holds every command's answer back: for the tests of a screen left while it loads */
	public static <T> T whileBusy(Supplier<T> action) {
		synchronized (Store.class) {
			return action.get();
		}
	}

	/** whether the code is the last one sent to the phone; a code serves once */
	static boolean smsUsed(String phone, String code) {
		return code != null && sms.remove(phone, code);
	}

	static String sendSms(String phone) {
		// Only records the code in memory and returns it in the reply. Unlike a phone
		// certification service, no text message leaves this process, so tests read the code
		// through lastSms.
		String code = String.valueOf(random.nextInt(1_000_000 - 1000) + 1000);
		sms.put(phone, code);
		return code;
	}

	private static SSLContext ssl() throws Exception {
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-backend.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// the JDK's TLS tables are set up now, from the JDK's providers: Robolectric later puts Conscrypt first, whose EC
		// parameters refuse the JDK's binary curves, and a first https request would then fail to open
		ctx.createSSLEngine();
		return ctx;
	}

	private static void handle(HttpExchange ex) {
		try {
			if (offline) {
				return;
			}
			String path = ex.getRequestURI().getPath();
			String lower = path.toLowerCase();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (!(ex instanceof HttpsExchange) && !lower.startsWith("/genikidsinc/") && !lower.equals("/php/rsa.php")) {
				send(ex, 403, "text/plain", new byte[0]); // the app comes over https; only the pay requests come over http
			} else if (lower.equals("/mobile/android/") || lower.equals("/mobile/android")) {
				send(ex, 200, "text/xml; charset=utf-8", command(new Req(ex, body)).getBytes(StandardCharsets.UTF_8));
			} else if (lower.startsWith("/mobile/android/contents/getcontentslistv13")) {
				send(ex, 200, "text/xml; charset=utf-8", catalogue(new Req(ex, body)).getBytes(StandardCharsets.UTF_8));
			} else if (lower.startsWith("/mobile/android/contents/play/")) {
				Store.Content c = content(path);
				if (c == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + X.esc(c.title) + "</title></head><body><h1>"
							+ X.esc(c.title) + "</h1><p>[" + X.esc(c.groupName) + "]</p></body></html>").getBytes(StandardCharsets.UTF_8));
				}
			} else if (lower.startsWith("/mobile/android/contents/thumb/")) {
				Store.Content c = content(path);
				if (c == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "image/png", thumbnail(c));
				}
			} else if (lower.equals("/mobile/android/popup/and_install.htm")) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>플레이어 설치</title></head>"
						+ "<body><p>학습 콘텐츠를 보려면 플레이어를 설치해 주세요.</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if ((lower.startsWith("/mobile/android/") || lower.startsWith("/pub/flashplayer/")) && lower.endsWith(".apk")) { // FlashCheck: img host below SDK 11, Adobe's archive above
				// Answers with a short line of text under the package content type rather than an
				// installable player package, so any attempt to install what it returns fails.
				send(ex, 200, "application/vnd.android.package-archive", "GeniKids stand-in backend: player package placeholder\n".getBytes(StandardCharsets.UTF_8));
			} else if (lower.equals("/genikidsinc/getprice.asp")) {
				send(ex, 200, "text/plain; charset=utf-8", new byte[0]); // no price: payment is not offered here
			} else if (lower.equals("/php/rsa.php")) {
				Req r = new Req(ex, body);
				// Every order gets respCode 9999 with status F, whatever parameters are sent, so
				// every payment here ends as refused.
				X x = new X().rec("upomp", "merchantOrderId", r.s("merchantOrderId"), "merchantOrderTime", r.s("merchantOrderTime"),
						"respCode", "9999", "respDesc", "payment unavailable");
				x.status = "F";
				send(ex, 200, "text/xml; charset=utf-8", x.doc().getBytes(StandardCharsets.UTF_8));
			} else if (lower.equals("/genikidsinc/checkpaystate.asp")) {
				send(ex, 200, "text/plain; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8)); // not paid
			} else if (lower.startsWith("/file/") && lower.endsWith("_mobile.asp")) {
				send(ex, 200, "text/xml; charset=utf-8", upload(ex, lower.substring(6, lower.length() - 11), body).getBytes(StandardCharsets.UTF_8));
			} else if (lower.startsWith("/file/") && lower.indexOf('/', 6) > 0) {
				String raw = ex.getRequestURI().getRawPath();
				int slash = raw.indexOf('/', 6);
				byte[] data;
				synchronized (Store.class) {
					data = Store.files.get(raw.substring(6, slash).toLowerCase() + "/" + decode(raw.substring(slash + 1)));
				}
				if (data == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, imageType(data), data);
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
	}

	private static String command(Req r) {
		X x = new X();
		String cmd = r.s("cmd");
		if (cmd == null || cmd.isEmpty()) { // a principal's medication list is asked without a cmd
			return x.doc();
		}
		cmd = cmd.toLowerCase();
		try {
			synchronized (Store.class) {
				if (!(MemberCommands.run(cmd, r, x) || TalkCommands.run(cmd, r, x) || DiaryCommands.run(cmd, r, x) || AlbumCommands.run(cmd, r, x))) {
					x.fail("unknown cmd.");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			x = new X().fail("failed.");
		}
		return x.doc();
	}

	/** getcontentslistv13: the first ChunkSize entries of every GroupCode asked for */
	private static String catalogue(Req r) {
		X x = new X();
		int chunk = Math.max(1, r.i("ChunkSize"));
		String base = "https://www.kidsapp.example" + (httpsPort == 443 ? "" : ":" + httpsPort) + "/mobile/android/contents/";
		for (String group : r.all("GroupCode")) {
			List<Store.Content> list = Store.all(Store.contents, c -> c.group.equals(group));
			for (Store.Content c : list.subList(0, Math.min(chunk, list.size()))) {
				x.rec("content", "ConID", c.id, "title", c.title, "groupname", c.groupName, "thumbnail", base + "thumb/" + c.id + ".png", "url", base + "play/" + c.id + ".htm");
			}
		}
		return x.doc();
	}

	private static Store.Content content(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
		return Store.find(Store.contents, c -> c.id.equals(id));
	}

	private static byte[] thumbnail(Store.Content c) throws java.io.IOException {
		// The thumbnail is drawn on the fly as a plain 160 by 120 block, with its hue taken from
		// the content id's hash. It is not a picture of the content.
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((c.id.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** an institute's skin image (the school screen's picture): a band in a colour of its own, with its name */
	static byte[] skin(Store.Inst i) throws java.io.IOException {
		BufferedImage img = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((i.name.hashCode() & 0xff) / 255f, 0.4f, 0.95f));
		g.fillRect(0, 0, 480, 200);
		g.setColor(Color.DARK_GRAY);
		g.drawString(i.name, 20, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** multipart upload, parsed by hand: the boundary is asterisks and the part's Content-Type line ends in ';' */
	private static String upload(HttpExchange ex, String kind, byte[] body) {
		X x = new X();
		String folder = FOLDERS.get(kind);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int fn = text.indexOf("filename=\"");
		int start = fn < 0 ? -1 : text.indexOf("\r\n\r\n", fn);
		if (folder == null || start < 0) {
			x.status = "F";
			return x.el("error", folder == null ? "unknown upload." : "no file in request.").doc();
		}
		String name = new String(text.substring(fn + 10, text.indexOf('"', fn + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		String boundary = type != null && type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).trim() : null;
		int end = boundary == null ? -1 : text.lastIndexOf("\r\n--" + boundary);
		byte[] data = java.util.Arrays.copyOfRange(body, start + 4, end > start ? end : body.length);
		int w = 0;
		int h = 0;
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img != null) {
				w = img.getWidth();
				h = img.getHeight();
			}
		} catch (Exception e) {
			// not an image javax.imageio can read: stored with size 0
		}
		synchronized (Store.class) {
			Store.files.put(folder.toLowerCase() + "/" + name, data);
		}
		return x.el("filename", name).el("filewidth", w).el("fileheight", h).doc();
	}

	private static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
			return "image/png";
		}
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** form parameters of the query and the url-encoded body; a bare name without '=' is null */
	static final class Req {
		final Map<String, List<String>> params = new LinkedHashMap<>();

		Req(HttpExchange ex, byte[] body) {
			parse(ex.getRequestURI().getRawQuery());
			parse(new String(body, StandardCharsets.UTF_8));
		}

		private void parse(String s) {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				params.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>()).add(eq < 0 ? null : decode(pair.substring(eq + 1)));
			}
		}

		String s(String name) {
			List<String> v = params.get(name);
			return v == null ? null : v.get(0);
		}

		/** the parameter, or otherwise when the request leaves it out */
		String s(String name, String otherwise) {
			return s(name) == null ? otherwise : s(name);
		}

		List<String> all(String name) {
			return params.getOrDefault(name, List.of());
		}

		int i(String name) {
			String v = s(name);
			return v == null ? -1 : Store.num(v);
		}

		/** the phone of Mobile1-3 as digits, or null */
		String phone() {
			return s("Mobile1") == null ? null : s("Mobile1") + s("Mobile2") + s("Mobile3");
		}

		/** one page, newest first: seq below the hint of the previous page unless isFirst=1; the first non-zero hint name counts */
		<T> List<T> page(List<T> list, ToIntFunction<T> seq, String... hints) {
			int hint = 0;
			for (String h : hints) {
				if (hint <= 0) {
					hint = i(h);
				}
			}
			if ("1".equals(s("isFirst"))) {
				hint = 0;
			}
			int per = i("ContentsPerPage") > 0 ? i("ContentsPerPage") : 8;
			int limit = hint;
			List<T> out = new ArrayList<>(list);
			out.removeIf(t -> limit > 0 && seq.applyAsInt(t) >= limit);
			out.sort(Comparator.comparingInt(seq).reversed());
			return out.subList(0, Math.min(per, out.size()));
		}
	}

	/** the XML answer: <response status="T"> with flat leaves and records */
	static final class X {
		final StringBuilder b = new StringBuilder();
		String status = "T";

		X el(String name, Object value) {
			b.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
			return this;
		}

		/** a record element holding name/value pairs */
		X rec(String name, Object... kv) {
			b.append('<').append(name).append('>');
			for (int i = 0; i < kv.length; i += 2) {
				el((String) kv[i], kv[i + 1]);
			}
			b.append("</").append(name).append('>');
			return this;
		}

		X ok() {
			return el("massage", "ok.");
		}

		X fail(String why) {
			status = "F";
			return el("massage", why);
		}

		String doc() {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response status=\"" + status + "\">" + b + "</response>";
		}

		static String esc(Object v) {
			if (v == null) {
				return "";
			}
			StringBuilder s = new StringBuilder();
			for (char c : v.toString().toCharArray()) {
				switch (c) {
				case '&': {
					s.append("&amp;");
					break;
				}
				case '<': {
					s.append("&lt;");
					break;
				}
				case '>': {
					s.append("&gt;");
					break;
				}
				case '"': {
					s.append("&quot;");
					break;
				}
				default:
					s.append(c);
				}
			}
			return s.toString();
		}
	}
}

/*
 * Stand-in for the app's backend, which can't be had here: the update check
 * (mobi/app/checkVersion.json), the pack downloads and the push server. It listens on
 * 127.0.0.1:80 for the push server, and on 443 over TLS, with the key that the build makes and
 * the tests trust, for the rest; stubs/hosts points the hosts the app names at it. Product
 * records are <folder>/<aid>-<pcode>.json, packs are files of the folder at their packUrl, and
 * push registrations are kept in memory.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

	public static final String CHECK_PATH = "/mobi/app/checkVersion.json";
	public static final String PUSH_PATH = "/push.appsquare/mobileObjectFeed.action";

	private final File folder;
	private final HttpServer server;
	private final HttpsServer secureServer;
	/** Each push registration as its form fields (regId, deviceId). */
	public final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();
	public int checks;

	public Backend(File folder) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this);
		server.start();
		secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		secureServer.createContext("/", this);
		secureServer.start();
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
	}

	/** TLS with the key in the store that javax.net.ssl.trustStore names. */
	private static SSLContext tlsContext() throws IOException {
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			store.load(in, password);
			in.close();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!PUSH_PATH.equals(path) && !(exchange instanceof HttpsExchange)) {
				// the app server answers over TLS only
				answer(exchange, 403, new byte[0]);
			} else if (CHECK_PATH.equals(path)) {
				Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
				synchronized (this) {
					checks++;
				}
				File record = new File(folder, query.get("aid") + "-" + query.get("pcode") + ".json");
				if (!isInside(record)) {
					answer(exchange, 404, new byte[0]);
					return;
				}
				String product = new String(Files.readAllBytes(record.toPath()), "UTF-8");
				answer(exchange, 200, ("{\"product\": " + product + "}").getBytes("UTF-8"));
			} else if (PUSH_PATH.equals(path) && "POST".equals(exchange.getRequestMethod())) {
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				synchronized (this) {
					registrations.add(parse(body));
				}
				answer(exchange, 200, "OK".getBytes("UTF-8"));
			} else {
				File file = new File(folder, path);
				boolean held = isInside(file);
				answer(exchange, held ? 200 : 404,
						held ? Files.readAllBytes(file.toPath()) : new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private boolean isInside(File file) throws IOException {
		return file.isFile() && file.getCanonicalPath().startsWith(folder.getPath() + File.separator);
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		if (form == null) {
			return fields;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}

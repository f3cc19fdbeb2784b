// Stand-in of the licence centre (http://license-center.example/runservice.php) used by the POS app's About
// dialog, for tests and the start program (not the real service). It never accepts a key: every answer
// carries data="invalid". Point license-center.example at 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts.
package posserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseCenter {
	private final HttpServer http;

	private LicenseCenter(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", LicenseCenter::handle);
		http.start();
	}

	/** Binds 127.0.0.1:port (80 for the app's URL; 0 picks a free port). */
	public static LicenseCenter start(int port) {
		try { return new LicenseCenter(port); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	private static void handle(HttpExchange ex) throws IOException {
		try {
			boolean known = ex.getRequestURI().getPath().equals("/runservice.php");
			String body = "<result command=\"" + (known ? "getstatus" : "unknown") + "\" data=\"invalid\"></result>";
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(b); }
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("Licence centre stand-in on 127.0.0.1:" + port);
	}
}

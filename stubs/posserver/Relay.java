// Stand-in of the POS back-end server, for tests and the start program (not the real server): a byte relay in
// front of the JDK HttpServer. The app sends some values raw (taikhoan, matkhau), and a JVM
// HttpURLConnection puts them on the request line as raw UTF-8 bytes and spaces, which com.sun.net.httpserver
// answers with 400 or truncates. The relay percent-encodes such bytes in each request line and passes all else through.
package posserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Relay implements Closeable {
	private static final Pattern LENGTH = Pattern.compile("(?im)^content-length:\\s*(\\d+)");
	private final ServerSocket server;
	private final int target;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	Relay(int port, int target) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.target = target;
		daemon(this::accept);
	}

	int port() { return server.getLocalPort(); }

	@Override
	public void close() {
		try { server.close(); } catch (IOException ignored) { }
		for (Socket s : open) quiet(s);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "posserver-relay");
		t.setDaemon(true);
		t.start();
	}

	private static void quiet(Socket s) { try { s.close(); } catch (IOException ignored) { } }

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept(), s = new Socket(InetAddress.getLoopbackAddress(), target);
				open.add(c);
				open.add(s);
				daemon(() -> requests(c, s));
				daemon(() -> pipe(s, c));
			} catch (IOException e) {
				// closed, or the back end refused: drop this connection
			}
		}
	}

	/** Copies requests from the client, rewriting each request line; a body (Content-Length) is copied as is. */
	private void requests(Socket c, Socket s) {
		try {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = s.getOutputStream();
			for (;;) {
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				int b, tail = 0;
				while (tail != 0x0d0a0d0a && (b = in.read()) >= 0) {
					if (head.size() == 0 && (b == '\r' || b == '\n')) continue;
					head.write(b);
					tail = tail << 8 | b;
				}
				if (head.size() == 0) break;
				byte[] h = head.toByteArray();
				int eol = 0;
				while (eol < h.length && h[eol] != '\r' && h[eol] != '\n') eol++;
				out.write(requestLine(h, eol));
				out.write(h, eol, h.length - eol);
				Matcher m = LENGTH.matcher(new String(h, StandardCharsets.ISO_8859_1));
				for (long n = m.find() ? Long.parseLong(m.group(1)) : 0; n > 0 && (b = in.read()) >= 0; n--) out.write(b);
				out.flush();
				if (tail != 0x0d0a0d0a) break;
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			quiet(c); quiet(s); open.remove(c); open.remove(s);
		}
	}

	/** "GET <target> HTTP/1.1" with the target's raw bytes >= 0x80, controls, spaces, stray '%' and unsafe marks as %XX. */
	static byte[] requestLine(byte[] h, int eol) {
		String line = new String(h, 0, eol, StandardCharsets.ISO_8859_1);
		int a = line.indexOf(' '), z = line.lastIndexOf(" HTTP/");
		if (a < 0 || z <= a) return line.getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder sb = new StringBuilder(line.substring(0, a + 1));
		for (int i = a + 1; i < z; i++) {
			char ch = line.charAt(i);
			boolean escaped = ch == '%' && i + 2 < z && isHex(line.charAt(i + 1)) && isHex(line.charAt(i + 2));
			if (ch > 0x7e || ch <= 0x20 || "\"<>\\^`{|}".indexOf(ch) >= 0 || ch == '%' && !escaped) sb.append(String.format("%%%02X", (int) ch));
			else sb.append(ch);
		}
		return sb.append(line.substring(z)).toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

	private void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// connection gone
		} finally {
			quiet(from); quiet(to); open.remove(from); open.remove(to);
		}
	}
}

// Stand-in for the program's update server, which Updates reads the version file
// I3SC_Version.txt from over HTTPS. Serves the files of FOLDER by URL path over HTTPS on 127.0.0.1, a
// missing file is a 404, with the key and certificate of the PKCS12 KEYSTORE (start.sh makes one for
// the update host and gives the program a trust store with its certificate, so the program checks
// the certificate and host name as usual). Java reaches it as its HTTPS proxy
// (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT): each CONNECT is answered and its tunnel
// joined to the HTTPS server, so the program keeps its URL.
// Run: java stubs/UpdateServer.java PORT FOLDER KEYSTORE PASSWORD   (PORT 0 takes a free port; the port is printed)
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		Path root = Path.of(args[1]).toAbsolutePath().normalize();
		char[] password = args[3].toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[2])) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ex -> {
			Path f = root.resolve("." + ex.getRequestURI().getPath()).normalize();
			boolean found = f.startsWith(root) && Files.isRegularFile(f);
			System.err.println("update server: " + ex.getRequestMethod() + " https " + ex.getRequestURI() + (found ? " 200" : " 404"));
			byte[] body = found ? Files.readAllBytes(f) : "Not found\n".getBytes();
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		int httpsPort = server.getAddress().getPort();

		ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, loopback);
		System.out.println(proxy.getLocalPort());
		System.out.flush();
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> tunnel(client, loopback, httpsPort)).start();
		}
	}

	/** Answers one proxy request: a CONNECT is joined to the HTTPS server, anything else is refused. */
	private static void tunnel(Socket client, InetAddress loopback, int httpsPort) {
		try (client) {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			String head = readHead(in);
			System.err.println("update server: " + head.lines().findFirst().orElse(""));
			if (!head.startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			try (Socket upstream = new Socket(loopback, httpsPort)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread back = new Thread(() -> copy(upstream, client));
				back.start();
				copy(client, upstream);
				back.join();
			}
		} catch (Exception e) {
			System.err.println("update server: " + e);
		}
	}

	/** The request line and headers, up to the empty line; nothing after it is read. */
	private static String readHead(InputStream in) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			String s = head.toString(StandardCharsets.ISO_8859_1);
			if (s.endsWith("\r\n\r\n") || s.endsWith("\n\n")) {
				break;
			}
		}
		return head.toString(StandardCharsets.ISO_8859_1);
	}

	/** Copies from one socket to the other until the end of the stream, then ends the other's output. */
	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (Exception e) {
			// the other side closed the tunnel
		}
	}
}

// Stand-in for the program's update server, which Updates reads the version file
// I3SC_Version.txt from. Serves the files of FOLDER by URL path on 127.0.0.1:PORT, a missing file is a
// 404. Java reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
// request target is the absolute URL and only its path is used.
// Run: java stubs/UpdateServer.java PORT FOLDER   (PORT 0 takes a free port; the port is printed)
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		Path root = Path.of(args[1]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", ex -> {
			Path f = root.resolve("." + ex.getRequestURI().getPath()).normalize();
			boolean found = f.startsWith(root) && Files.isRegularFile(f);
			System.err.println("update server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + (found ? " 200" : " 404"));
			byte[] body = found ? Files.readAllBytes(f) : "Not found\n".getBytes();
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println(server.getAddress().getPort());
	}
}

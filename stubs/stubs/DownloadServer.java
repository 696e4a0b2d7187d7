// Stand-in for the publisher's download server, which can't be had here (see the class comment).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the publisher's download server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that serves the skin zips in stubs/downloads by the last segment of the URL's path and
 * answers 404 for anything else. The app reaches it through the http.proxyHost and http.proxyPort
 * settings, which HttpURLConnection honours.
 */
public class DownloadServer {
	private static final File DOWNLOADS = new File("stubs/downloads");
	private static HttpServer server;

	/** Starts the server once and points the proxy settings at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					File zip = new File(DOWNLOADS, new File(exchange.getRequestURI().getPath()).getName());
					if (zip.getName().endsWith(".zip") && zip.isFile()) {
						exchange.sendResponseHeaders(200, zip.length());
						try (OutputStream body = exchange.getResponseBody()) {
							Files.copy(zip.toPath(), body);
						}
					} else {
						exchange.sendResponseHeaders(404, -1);
					}
					exchange.close();
				}
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}

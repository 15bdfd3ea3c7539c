package dy.proj.careye.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import dy.proj.careye.com.util.LoadPropertie;

/**
 * Stand-in for the camera's HTTP server (the card's HLS playlists and segments) and for the
 * update server: serves the files of one folder by path to GET requests, 404 for anything else.
 */
public class HttpStandIn {
	private final HttpServer server;
	/** Sends files with no length (chunked), as a server that streams its answers does. */
	public boolean noLength;

	public HttpStandIn(String host, int port, File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			// The app asks for "//<day>/<clip>/video.m3u8" ("/" joined to "/<day>/..."): a path, though it reads as an authority
			String path = uri.getScheme() == null && uri.getAuthority() != null ? "/" + uri.getAuthority() + uri.getPath() : uri.getPath();
			File file = new File(root, path);
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, noLength ? 0 : file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The update server at appConfig's downPath host and port; its path (e.g. /careye/) is a folder under root. */
	public static HttpStandIn startUpdate(File root) throws IOException {
		URL down = new URL(LoadPropertie.downPath);
		return new HttpStandIn(down.getHost(), down.getPort() < 0 ? 80 : down.getPort(), root);
	}

	public void stop() {
		server.stop(0);
	}
}

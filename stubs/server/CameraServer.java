// Stand-in for the app's server: version check, image list and files over HTTP from one folder,
// and the upload port that Trans2 sends a video, its thumbnail and memo to.
// Run by itself: java stubs/server/CameraServer.java FOLDER LATEST [HTTP_PORT [UPLOAD_PORT]]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

public class CameraServer {
	private final File folder;
	private final String latest;
	private HttpServer http;
	private ServerSocket upload;

	public CameraServer(File folder, String latest) {
		this.folder = folder;
		this.latest = latest;
	}

	public static void main(String[] args) throws IOException {
		CameraServer server = new CameraServer(new File(args[0]), args[1]);
		server.start(args.length > 2 ? Integer.parseInt(args[2]) : 8080,
				args.length > 3 ? Integer.parseInt(args[3]) : 7272);
		System.out.println("serving " + args[0] + " at " + server.base());
	}

	/** Port 0 takes a free port. */
	public void start(int httpPort, int uploadPort) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		upload = new ServerSocket(uploadPort, 50, loopback);
		Thread accept = new Thread(this::acceptUploads, "upload");
		accept.setDaemon(true);
		accept.start();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() throws IOException {
		http.stop(0);
		upload.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		// pref ends in '/' and the app adds "/camera/...", so paths may come with a doubled slash,
		// which a URI takes for an authority: the request line is read as it came.
		String[] request = exchange.getRequestURI().toString().split("\\?", 2);
		String path = request[0].replaceAll("/+", "/");
		byte[] body = null;
		if (path.equals("/camera/params/ver.jsp")) {
			String query = request.length > 1 ? request[1] : "";
			String version = query.replaceFirst("^(.*&)?versionName=([^&]*).*$", "$2");
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			body = ((isOlder(version) ? "1," : "0,") + latest + "\n0\n" + base).getBytes("GBK");
		} else if (path.equals("/camera/list.jsp")) {
			String[] names = folder.list((dir, name) -> name.endsWith(".jpg"));
			Arrays.sort(names);
			body = String.join("<br/>", names).getBytes("GBK");
		} else if (path.startsWith("/camera/capture/")) {
			File file = new File(folder, path.substring("/camera/capture/".length()));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private boolean isOlder(String version) {
		try {
			return Double.parseDouble(version) < Double.parseDouble(latest);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void acceptUploads() {
		while (!upload.isClosed()) {
			try (Socket client = upload.accept()) {
				receive(new DataInputStream(client.getInputStream()));
			} catch (IOException e) {
				if (!upload.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One frame as Trans2 writes it: its length (counting these four bytes), the name, the memo in
	 * GBK, the thumbnail and the video, each after its big-endian length.
	 */
	private void receive(DataInputStream in) throws IOException {
		in.readInt();
		String name = new String(readBlock(in));
		String memo = new String(readBlock(in), "GBK");
		byte[] thumbnail = readBlock(in);
		byte[] video = readBlock(in);
		Files.write(new File(folder, name).toPath(), video);
		Files.write(new File(folder, name.replace(".mp4", ".jpg")).toPath(), thumbnail);
		String txt = memo + "\n<url_third>" + base() + "camera/capture/" + name + "</url_third>";
		Files.write(new File(folder, name.replace(".mp4", ".txt")).toPath(), txt.getBytes("GBK"));
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		byte[] block = new byte[in.readInt()];
		in.readFully(block);
		return block;
	}
}

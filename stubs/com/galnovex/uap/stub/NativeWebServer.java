package com.galnovex.uap.stub;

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
 * Stand-in for the project and description server of dynamic (native web) windows, which is
 * outside this project. It serves the files under a folder on 127.0.0.1 by their path:
 * nativeweb/APPID/project.json (the project NativeWebHelper.get fetches from the runtime's
 * host, SharedPreferences umservice_configure HOST/PORT), and the descriptions, controller
 * scripts and resources the project names. A missing file gives 404.
 * <p>
 * Run: java com.galnovex.uap.stub.NativeWebServer FOLDER [PORT]
 */
public class NativeWebServer {
	private final HttpServer server;

	/** port 0 takes a free port */
	public NativeWebServer(final File root, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
				byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		NativeWebServer s = new NativeWebServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("serving " + args[0] + " on http://127.0.0.1:" + s.getPort() + "/");
	}
}

package com.galnovex.pushclient.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server, on 127.0.0.1 at a free port: it takes the push client's
 * {"type":"register","deviceid":..} line, answers {"type":"registered"}, and push() sends a
 * registered device {"type":"message","title":..,"content":..}. Tests start and stop it.
 */
public class PushStandInServer {
	private final ServerSocket server;
	private final Map<String, Writer> devices = new HashMap<String, Writer>();
	private final List<Socket> sockets = new ArrayList<Socket>();

	public PushStandInServer() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true)
						serve(server.accept());
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "push-standin");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void serve(final Socket s) {
		synchronized (this) {
			sockets.add(s);
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), Charset.forName("UTF-8")));
					Writer out = new OutputStreamWriter(s.getOutputStream(), Charset.forName("UTF-8"));
					JSONObject reg = new JSONObject(in.readLine());
					if (!"register".equals(reg.optString("type")) || reg.optString("deviceid").length() == 0) {
						s.close();
						return;
					}
					synchronized (PushStandInServer.this) {
						devices.put(reg.getString("deviceid"), out);
						out.write("{\"type\":\"registered\"}\n");
						out.flush();
						PushStandInServer.this.notifyAll();
					}
					while (in.readLine() != null) {
						// the client says nothing more; wait for it to close
					}
				} catch (IOException | JSONException | NullPointerException e) {
					// client gone or not speaking the protocol
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Waits up to timeoutMs for the device to register; true when it has. */
	public synchronized boolean awaitDevice(String deviceId, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!devices.containsKey(deviceId) && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return devices.containsKey(deviceId);
	}

	/** Sends a message to a registered device; false when it is not registered. */
	public synchronized boolean push(String deviceId, String title, String content) throws IOException, JSONException {
		Writer out = devices.get(deviceId);
		if (out == null)
			return false;
		out.write(new JSONObject().put("type", "message").put("title", title).put("content", content).toString() + "\n");
		out.flush();
		return true;
	}

	/** Closes the server and every client connection. */
	public synchronized void stop() throws IOException {
		server.close();
		for (Socket s : sockets)
			s.close();
	}
}

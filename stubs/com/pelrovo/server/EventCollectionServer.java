package com.pelrovo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the outside event-collection server (the event API's /mobile/sd/data): listens on
 * 127.0.0.1, keeps every request it receives (headers token/accountId/deviceId and the decoded
 * form), answers 200, or 500 for the next failNext(n) requests; a request without the token
 * header or the form field data is refused (400) and not kept.
 */
public class EventCollectionServer
{
	/** One request as received. */
	public static final class Received
	{
		public final String method;
		public final Map<String, String> headers = new HashMap<String, String>();
		public final Map<String, String> form = new HashMap<String, String>();

		Received(String method)
		{
			this.method = method;
		}
	}

	private final BlockingQueue<Received> received = new LinkedBlockingQueue<Received>();
	private final AtomicInteger failures = new AtomicInteger();
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	public void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobile/sd/data", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				Received r = new Received(exchange.getRequestMethod());
				for (String h : new String[] { "token", "accountId", "deviceId" })
					r.headers.put(h, exchange.getRequestHeaders().getFirst(h));
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				for (String pair : body.split("&"))
				{
					int eq = pair.indexOf('=');
					if (eq > 0)
						r.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
				requests.incrementAndGet();
				int status = r.headers.get("token") == null || !r.form.containsKey("data") ? 400
						: failures.getAndDecrement() > 0 ? 500 : 200;
				if (status == 200)
				{
					failures.set(0);
					received.add(r);
				}
				byte[] answer = (status == 400 ? "{\"error\":\"no token or data\"}"
						: status == 500 ? "{\"error\":\"unavailable\"}" : "{\"ok\":true}").getBytes("UTF-8");
				exchange.sendResponseHeaders(status, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
	}

	/** host:port, the form PelroVoEventAPI.setEventHost takes. */
	public String hostPort()
	{
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** The next n requests get 500 (and are not kept). */
	public void failNext(int n)
	{
		failures.set(n);
	}

	/** All requests seen, failed ones included. */
	public int requestCount()
	{
		return requests.get();
	}

	/** The next accepted request, or null after the timeout. */
	public Received take(long timeoutMillis) throws InterruptedException
	{
		return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void stop()
	{
		if (server != null)
			server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			out.write(b, 0, n);
		return out.toByteArray();
	}
}

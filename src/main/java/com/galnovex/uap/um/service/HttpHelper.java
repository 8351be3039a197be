/*
 * Creates an Apache HttpClient whose https connections go through TlsSocketFactory. That factory
 * connects a plain socket, puts the default TLS socket over it and completes the handshake, with a
 * hostname check, before HttpClient uses the connection.
 */
package com.galnovex.uap.um.service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 构造访问https地址的HttpClient：证书按系统信任的根证书校验，并校验主机名；http地址照常可用。
 */
public class HttpHelper {

	/** @param timeout 连接与读取超时，毫秒 */
	public HttpClient getHttpsClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		// The same millisecond value limits both connecting and each socket read.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new TlsSocketFactory()));
		// The pooling manager lets one client reuse connections across requests.
		return new DefaultHttpClient(new PoolingClientConnectionManager(registry), params);
	}

	/** 系统默认的TLS套接字，握手时按https规则校验主机名 */
	private static class TlsSocketFactory implements SchemeLayeredSocketFactory {
		private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

		@Override
		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local,
				HttpParams params) throws IOException {
			Socket s = sock != null ? sock : new Socket();
			if (local != null)
				s.bind(local);
			// Both timeouts come from the HttpParams of the request; for Socket, 0 means no limit.
			s.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			s.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			// getHostString gives the host as it was given, without a reverse lookup, so the name
			// checked against the certificate is the one that was asked for.
			return createLayeredSocket(s, remote.getHostString(), remote.getPort(), params);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
				throws IOException {
			// autoClose true makes closing the TLS socket also close the plain socket under it.
			SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
			SSLParameters p = ssl.getSSLParameters();
			p.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(p);
			// Handshaking here makes certificate or hostname failures surface as an IOException
			// from connectSocket, not on the first read.
			ssl.startHandshake();
			return ssl;
		}

		@Override
		public boolean isSecure(Socket sock) {
			return sock instanceof SSLSocket;
		}
	}
}

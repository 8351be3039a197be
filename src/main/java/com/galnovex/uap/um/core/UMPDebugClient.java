/*
 * Holds one socket connection to a debug host for as long as the host keeps it open, answering
 * each text line with JSON taken from DebugMgr. startServer blocks the calling thread for the
 * whole session. The static socket field, guarded by the class lock, allows only one session at a
 * time, and the volatile debug flag tells other threads whether a session is live.
 */
package com.galnovex.uap.um.core;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * 远程调试客户端。调试主机由系统属性"um.debug.host"（形如"主机:端口"）指定，
 * 未指定时startServer什么也不做，isDebug一直为false。
 * <p>
 * startServer（在后台线程调用）连接调试主机，连接保持期间isDebug为true，
 * Container因此以$router.debug调用脚本并在DebugMgr登记。调试主机按行发送命令，
 * 客户端每个命令回一行JSON："all"回全部调试记录，"running"回运行中的记录，
 * 其他命令回{"error":...}。连接断开后isDebug恢复为false。
 */
public class UMPDebugClient {
	private static final String HOST_PROPERTY = "um.debug.host";
	private static final String TAG = "UMPDebugClient";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int CONNECT_TIMEOUT = 3000;
	/**
	 * Volatile, so other threads see changes to the flag without taking the class lock.
	 */
	private static volatile boolean debug = false;
	private static Socket socket = null;

	public static boolean isDebug() {
		return debug;
	}

	/** 连接调试主机并处理其命令，直到连接断开；已连接或未配置主机时立即返回 */
	public static void startServer() {
		String host = System.getProperty(HOST_PROPERTY, "").trim();
		// The port follows the last colon, so "host:9000" splits into "host" and "9000". A value
		// with no colon, or one that starts with the colon, returns without connecting.
		int colon = host.lastIndexOf(':');
		if (colon <= 0)
			return;
		Socket s;
		// Checking and connecting under the class lock means a second caller returns at the null
		// check instead of opening a parallel session.
		synchronized (UMPDebugClient.class) {
			if (socket != null)
				return;
			try {
				s = new Socket();
				s.connect(new InetSocketAddress(host.substring(0, colon),
						Integer.parseInt(host.substring(colon + 1))), CONNECT_TIMEOUT);
			} catch (Exception e) {
				// A malformed port number, or a host that cannot be reached within 3 seconds, ends
				// here with debug still false.
				Log.w(TAG, "cannot connect to debug host " + host + " - " + e.getMessage());
				return;
			}
			socket = s;
			debug = true;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), UTF8);
			String line;
			// Sends one answer line for each line received. The loop ends when the host closes the
			// stream, and a read or write error leaves through the catch.
			while ((line = in.readLine()) != null) {
				out.write(answer(line.trim()));
				out.write('\n');
				out.flush();
			}
		} catch (Exception e) {
			Log.w(TAG, "debug connection closed - " + e.getMessage());
		} finally {
			// Reset under the lock so that a later startServer call can connect again.
			synchronized (UMPDebugClient.class) {
				debug = false;
				socket = null;
			}
			try {
				s.close();
			} catch (Exception e) {
				// 已关闭
			}
		}
	}

	/**
	 * Commands arrive trimmed and are matched without regard to case, so "ALL" and "all" both
	 * return every record. Anything else, including an empty line, gets the unknown-command reply.
	 */
	private static String answer(String command) {
		DebugMgr mgr = DebugMgr.getInstance();
		try {
			if (command.equalsIgnoreCase("all"))
				return mgr.getAllDebugs().toString();
			if (command.equalsIgnoreCase("running"))
				return mgr.getRunningDebugs().toString();
		} catch (RuntimeException e) {
			// 记录正被UI线程修改
			return "{\"error\":\"busy\"}";
		}
		return "{\"error\":\"unknown command\"}";
	}
}

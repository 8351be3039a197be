package com.galnovex.uap.sns.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.uap.sns.protocol.OpcodeMapper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntities;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntity;
import com.galnovex.uap.sns.protocol.util.IDMaker;
import com.galnovex.uap.standin.UMServiceStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM server's HTTP side (not the product's server), on 127.0.0.1 at a free
 * port, beside an {@link IMStandInServer} whose users, tokens, files and offline messages it
 * shares. Tokens are those of the users' logins; a request whose token is of no user gets 401.
 * <ul>
 * <li>POST /resource/ETP/APP/upload?token&amp;name&amp;...: the multipart file "file1" is kept;
 * {"attachId"}. GET /resource/ETP/APP/uploaded?randomId&amp;token: the bytes held of an upload
 * (0: uploads here are whole).</li>
 * <li>GET /resource/ETP/APP/download/ATTACHID?token: the file; with "Range: bytes=N-" the rest
 * from N (206).</li>
 * <li>GET /version/ETP/APP/USER?token&amp;version&amp;start&amp;size: the page of the user's
 * offline messages after the version, as PacketEntities (opcode in Base64, JSON body), count of
 * all and version of the last; PUT /version/ETP/APP/USER/ack (oldversion, version) drops those up
 * to the version.</li>
 * <li>PUT /user/ETP/APP/USER/password (token, password): 200 and the password is the user's; 401
 * for another user's token; 400 without a password.</li>
 * <li>GET /conference?caller&amp;phones&amp;account_identify&amp;userId&amp;timestamp&amp;sign:
 * with sign SHA1(account, app key and timestamp) of the account given to
 * {@link #conferenceAccount} {"result":0,"sessionId"}, else {"result":1}. POST
 * /voip/make?token with JSON {username, phones, caller, etpId, appId}: {"sessionId"}.</li>
 * </ul>
 */
public class IMStandInHttp {
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final IMStandInServer im;

  private final HttpServer server;

  private final Map<String, String> passwords = new HashMap<String, String>();

  private String conferenceAccount;

  private String conferenceKey;

  /** The Range header of the last download, or null. */
  public volatile String lastRange;

  /** The acknowledgements of offline messages: "oldversion version" each. */
  public final List<String> acks = new CopyOnWriteArrayList<String>();

  public IMStandInHttp(IMStandInServer im) throws IOException {
    this.im = im;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        try {
          route(exchange);
        } catch (Exception e) {
          send(exchange, 500, e.toString());
        }
        exchange.close();
      }
    });
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public void stop() {
    server.stop(0);
  }

  /** The company account and app key that a conference request must be signed with. */
  public synchronized void conferenceAccount(String account, String appKey) {
    conferenceAccount = account;
    conferenceKey = appKey;
  }

  public synchronized String password(String user) {
    return passwords.get(user);
  }

  private void route(HttpExchange exchange) throws Exception {
    String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
    byte[] body = UMServiceStandIn.readAll(exchange.getRequestBody());
    String query = exchange.getRequestURI().getRawQuery();
    Map<String, String> params = UMServiceStandIn.form(query == null ? "" : query);
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
      params.putAll(UMServiceStandIn.form(new String(body, UTF_8)));
    }
    String user = im.userOfToken(params.get("token"));
    if (path[0].equals("conference")) {
      conference(exchange, params);
    } else if (user == null) {
      send(exchange, 401, "not-authorized");
    } else if (path[0].equals("resource") && path.length == 4 && path[3].equals("upload")) {
      JSONObject answer = new JSONObject();
      answer.put("attachId", im.upload(params.get("name"), part(type, body)));
      send(exchange, 200, answer.toJSONString());
    } else if (path[0].equals("resource") && path.length == 4 && path[3].equals("uploaded")) {
      send(exchange, 200, "0");
    } else if (path[0].equals("resource") && path.length == 5 && im.download(path[4]) != null) {
      file(exchange, im.download(path[4]));
    } else if (path[0].equals("version") && path.length == 4) {
      send(exchange, 200, offline(path[3] + "." + path[2] + "." + path[1], params));
    } else if (path[0].equals("version") && path.length == 5) {
      acks.add(params.get("oldversion") + " " + params.get("version"));
      im.acknowledge(path[3] + "." + path[2] + "." + path[1], Long.parseLong(params.get("version")));
      send(exchange, 200, "");
    } else if (path[0].equals("user") && path.length == 5) {
      password(exchange, user, path[3] + "." + path[2] + "." + path[1], params.get("password"));
    } else if (path[0].equals("voip")) {
      JSONObject call = JSON.parseObject(new String(body, UTF_8));
      JSONObject answer = new JSONObject();
      answer.put("sessionId", "voip-" + call.getString("caller") + "-" + call.getJSONArray("phones").size());
      send(exchange, 200, answer.toJSONString());
    } else {
      send(exchange, 404, "not found");
    }
  }

  private String offline(String user, Map<String, String> params) {
    List<Object[]> messages = im.offlineAfter(user, Long.parseLong(params.get("version")));
    int start = Integer.parseInt(params.get("start"));
    int size = Integer.parseInt(params.get("size"));
    PacketEntities page = new PacketEntities();
    page.setPackets(new ArrayList<PacketEntity>());
    for (Object[] message : messages.subList(Math.min(start, messages.size()),
        Math.min(start + size, messages.size()))) {
      PacketEntity entity = new PacketEntity();
      entity.setOpcode(Base64.getEncoder().encodeToString(
          OpcodeMapper.getOpCodeBytesByPacket((JumpPacket) message[1])));
      entity.setBody(JSON.toJSONString(message[1]));
      page.getPackets().add(entity);
    }
    page.setCount(messages.size());
    page.setStart(start);
    page.setSize(size);
    page.setVersion(messages.isEmpty() ? Long.parseLong(params.get("version"))
        : (Long) messages.get(messages.size() - 1)[0]);
    return JSON.toJSONString(page);
  }

  private synchronized void password(HttpExchange exchange, String user, String target,
      String password) throws IOException {
    if (!user.equals(target)) {
      send(exchange, 401, "token of another user");
    } else if (password == null || password.isEmpty()) {
      send(exchange, 400, "no password");
    } else {
      passwords.put(user, password);
      send(exchange, 200, "");
    }
  }

  private synchronized void conference(HttpExchange exchange, Map<String, String> params)
      throws Exception {
    byte[] digest = MessageDigest.getInstance("SHA1").digest(
        (conferenceAccount + conferenceKey + params.get("timestamp")).getBytes(UTF_8));
    StringBuilder sign = new StringBuilder();
    for (byte b : digest) {
      sign.append(String.format("%02x", b));
    }
    JSONObject answer = new JSONObject();
    boolean signed = conferenceAccount != null && conferenceAccount.equals(params.get("account_identify"))
        && sign.toString().equals(params.get("sign"));
    answer.put("result", signed ? 0 : 1);
    if (signed) {
      answer.put("sessionId", "conf-" + IDMaker.makeId());
    }
    send(exchange, 200, answer.toJSONString());
  }

  /** A file's bytes, or the rest from N of "Range: bytes=N-" (206). */
  private void file(HttpExchange exchange, byte[] content) throws IOException {
    String range = exchange.getRequestHeaders().getFirst("Range");
    lastRange = range;
    int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
    if (from >= content.length && from > 0) {
      send(exchange, 416, "");
      return;
    }
    exchange.sendResponseHeaders(from > 0 ? 206 : 200, content.length - from);
    exchange.getResponseBody().write(content, from, content.length - from);
  }

  /** The content of the multipart body's file part. */
  private static byte[] part(String type, byte[] body) {
    byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(UTF_8);
    String text = new String(body, Charset.forName("ISO-8859-1"));
    int start = text.indexOf("\r\n\r\n", text.indexOf("filename=\"")) + 4;
    int end = text.indexOf(new String(boundary, Charset.forName("ISO-8859-1")), start);
    return Arrays.copyOfRange(body, start, end);
  }

  private static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
  }
}

/*
 * Local stand-in replacing the remote servers that the specs and code call (the Firebase Realtime
 * Database read over its REST API, device registration, and the rest),
 * which can't be had here. It listens on loopback only and keeps what it is given:
 * - a JSON tree addressed by path, Firebase REST style: GET <path>.json gives the subtree (null
 *   when absent), PUT stores the body there and echoes it, POST stores it under a new key and
 *   answers {"name":"<key>"}, PATCH merges the body's keys, DELETE removes; a path without .json
 *   addresses the same tree;
 * - static files served by path from a folder, with a content type from the extension.
 * Both are loaded at start from stubs/localserver/data (tree.json, files/), read relative to the
 * project's base directory; changes stay in memory. Its address is the string resource
 * local_server (res/values/settings.xml), whose port is PORT.
 * It is also a plain stand-in for the sign-in service (not rebuilt; OAuth2, RFC 6749/6750 style):
 * - a POST with a grant_type query parameter or form-encoded body field, on any path, is a token
 *   request: "password" checks username and password against the users of the tree's
 *   oauth/users, "refresh_token" takes a refresh token it issued; it answers a new random bearer
 *   token that lives oauth/expires_in seconds, with a refresh token, or refuses with 400
 *   {"error":"invalid_grant"};
 * - GET /profile answers the entry of the bearer token's user (its password left out);
 * - /profile and the tree keys set true in oauth/protected need a live bearer token it issued
 *   ("Authorization: Bearer <token>"), else 401 {"error":"invalid_token"}.
 * A form-encoded or multipart body is stored as the JSON object of its fields.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LocalServer {
  /** The port of the address setting local_server. */
  public static final int PORT = 8765;

  private static final File DATA = new File("stubs/localserver/data");
  private static final String ROOT = "root";

  private final File files = new File(DATA, "files");
  /** Holds the tree under ROOT, so that the root is written like any other node. */
  private final JSONObject holder = new JSONObject();
  private final HttpServer server;
  private long lastKey;
  /** Tokens issued by the sign-in stand-in: access token to user and to expiry, refresh token to user. */
  private final Map<String, String> tokenUsers = new HashMap<>();
  private final Map<String, Long> tokenExpiries = new HashMap<>();
  private final Map<String, String> refreshUsers = new HashMap<>();

  private LocalServer(int port) throws IOException {
    File tree = new File(DATA, "tree.json");
    try {
      String text = tree.isFile() ? new String(Files.readAllBytes(tree.toPath()), StandardCharsets.UTF_8) : "{}";
      holder.put(ROOT, new JSONTokener(text).nextValue());
    } catch (JSONException e) {
      throw new IOException(tree + ": " + e.getMessage(), e);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static LocalServer start(int port) throws IOException {
    return new LocalServer(port);
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
    start(port);
    System.out.println("Local server on http://localhost:" + port + "/, data from " + DATA.getAbsolutePath());
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String method = exchange.getRequestMethod();
    File file = new File(files, path);
    String type = "application/json; charset=utf-8";
    int code = 200;
    byte[] out;
    try {
      if ("GET".equals(method) && file.isFile()) {
        out = Files.readAllBytes(file.toPath());
        type = URLConnection.guessContentTypeFromName(file.getName());
      } else {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject query = form(exchange.getRequestURI().getRawQuery());
        String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
        String sent = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!query.has("grant_type") && sent.startsWith("application/x-www-form-urlencoded")) {
          query = form(body);
        }
        if ("POST".equals(method) && query.has("grant_type")) {
          out = grant(query).getBytes(StandardCharsets.UTF_8);
        } else {
          List<String> keys = keys(path);
          JSONObject locked = oauth().optJSONObject("protected");
          if (user == null && ("/profile".equals(path) || locked != null && keys.size() > 1 && locked.optBoolean(keys.get(1)))) {
            throw new SecurityException("invalid_token");
          }
          out = ("GET".equals(method) && "/profile".equals(path) ? profile(user)
              : answer(method, keys, json(exchange.getRequestHeaders().getFirst("Content-Type"), body)))
              .getBytes(StandardCharsets.UTF_8);
        }
      }
    } catch (JSONException | RuntimeException e) {
      code = e instanceof SecurityException ? 401 : 400;
      out = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
    exchange.sendResponseHeaders(code, out.length);
    try (OutputStream stream = exchange.getResponseBody()) {
      stream.write(out);
    }
  }

  /** The tree's keys of a path, the tree's root first; a trailing .json is dropped. */
  private static List<String> keys(String path) {
    List<String> keys = new ArrayList<>();
    keys.add(ROOT);
    for (String key : path.replaceFirst("\\.json$", "").split("/")) {
      if (!key.isEmpty()) {
        keys.add(key);
      }
    }
    return keys;
  }

  private synchronized String answer(String method, List<String> keys, String body) throws JSONException {
    Object value = body.trim().isEmpty() ? null : new JSONTokener(body).nextValue();
    switch (method) {
      case "GET":
        return json(find(keys));
      case "PUT":
        put(keys, value);
        return json(value);
      case "POST":
        String name = "-" + (lastKey = Math.max(lastKey + 1, System.currentTimeMillis()));
        keys.add(name);
        put(keys, value);
        return new JSONObject().put("name", name).toString();
      case "PATCH":
        JSONObject changes = (JSONObject) value;
        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
          String key = it.next();
          List<String> at = new ArrayList<>(keys);
          at.addAll(Arrays.asList(key.split("/")));
          put(at, changes.get(key));
        }
        return json(value);
      case "DELETE":
        put(keys, null);
        return "null";
      default:
        throw new IllegalArgumentException("Method not handled: " + method);
    }
  }

  private JSONObject oauth() {
    Object oauth = find(Arrays.asList(ROOT, "oauth"));
    return oauth instanceof JSONObject ? (JSONObject) oauth : new JSONObject();
  }

  /** The sign-in stand-in's token endpoint: a password or refresh_token grant. */
  private synchronized String grant(JSONObject query) throws JSONException {
    String user = null;
    if ("password".equals(query.optString("grant_type"))) {
      JSONObject entry = oauth().optJSONObject("users");
      entry = entry == null ? null : entry.optJSONObject(query.optString("username"));
      if (entry != null && entry.optString("password").equals(query.optString("password"))) {
        user = query.optString("username");
      }
    } else if ("refresh_token".equals(query.optString("grant_type"))) {
      user = refreshUsers.remove(query.optString("refresh_token"));
    }
    if (user == null) {
      throw new IllegalArgumentException("invalid_grant");
    }
    long life = oauth().optLong("expires_in", 3600);
    String access = UUID.randomUUID().toString();
    String refresh = UUID.randomUUID().toString();
    tokenUsers.put(access, user);
    tokenExpiries.put(access, System.currentTimeMillis() + life * 1000);
    refreshUsers.put(refresh, user);
    return new JSONObject().put("access_token", access).put("token_type", "Bearer")
        .put("expires_in", life).put("refresh_token", refresh).toString();
  }

  /** The user of a live bearer token of this Authorization header, or null. */
  private synchronized String user(String authorization) {
    String token = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer ", "");
    Long until = tokenExpiries.get(token);
    return until != null && until > System.currentTimeMillis() ? tokenUsers.get(token) : null;
  }

  private String profile(String user) throws JSONException {
    JSONObject profile = new JSONObject(oauth().getJSONObject("users").getJSONObject(user).toString());
    profile.remove("password");
    return profile.put("username", user).toString();
  }

  /** The fields of a query or form-encoded text. */
  private static JSONObject form(String text) throws JSONException {
    JSONObject fields = new JSONObject();
    for (String pair : text == null ? new String[0] : text.split("&")) {
      int at = pair.indexOf('=');
      if (at > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
      }
    }
    return fields;
  }

  /** A body as JSON text: a form-encoded or multipart one as the object of its fields. */
  private static String json(String contentType, String body) throws JSONException {
    if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
      return form(body).toString();
    }
    if (contentType != null && contentType.startsWith("multipart/form-data")) {
      JSONObject fields = new JSONObject();
      Pattern field = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n$", Pattern.DOTALL);
      for (String part : body.split(Pattern.quote("--" + contentType.replaceFirst(".*boundary=", "")))) {
        Matcher matcher = field.matcher(part);
        if (matcher.find()) {
          fields.put(matcher.group(1), matcher.group(2));
        }
      }
      return fields.toString();
    }
    return body;
  }

  private Object find(List<String> keys) {
    Object node = holder;
    for (String key : keys) {
      if (node instanceof JSONObject) {
        node = ((JSONObject) node).opt(key);
      } else if (node instanceof JSONArray && key.matches("\\d+")) {
        node = ((JSONArray) node).opt(Integer.parseInt(key));
      } else {
        return null;
      }
    }
    return node;
  }

  /** Stores value at the keys, making the objects on the way; null removes. */
  private void put(List<String> keys, Object value) throws JSONException {
    JSONObject node = holder;
    for (String key : keys.subList(0, keys.size() - 1)) {
      Object child = node.opt(key);
      if (!(child instanceof JSONObject)) {
        node.put(key, child = new JSONObject());
      }
      node = (JSONObject) child;
    }
    String last = keys.get(keys.size() - 1);
    if (value == null || value == JSONObject.NULL) {
      node.remove(last);
    } else {
      node.put(last, value);
    }
  }

  private static String json(Object value) {
    if (value == null || value == JSONObject.NULL) {
      return "null";
    }
    return value instanceof String ? JSONObject.quote((String) value) : value.toString();
  }
}

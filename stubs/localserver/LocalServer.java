/*
 * Local stand-in replacing the remote servers that the specs and code call (the Firebase Realtime
 * Database read over its REST API, device registration, and the other servers the issues add),
 * which can't be had here. It listens on loopback only and keeps what it is given:
 * - a JSON tree addressed by path, Firebase REST style: GET <path>.json gives the subtree (null
 *   when absent), PUT stores the body there and echoes it, POST stores it under a new key and
 *   answers {"name":"<key>"}, PATCH merges the body's keys, DELETE removes; a path without .json
 *   addresses the same tree;
 * - static files served by path from a folder, with a content type from the extension.
 * Both are loaded at start from stubs/localserver/data (tree.json, files/), read relative to the
 * project's base directory; changes stay in memory. Its address is the string resource
 * local_server (res/values/settings.xml), whose port is PORT.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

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
        out = answer(method, keys(path), body).getBytes(StandardCharsets.UTF_8);
      }
    } catch (JSONException | RuntimeException e) {
      code = 400;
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

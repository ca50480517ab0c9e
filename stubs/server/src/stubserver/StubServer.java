// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to (video API, news API, TV API, payment API, media host,
 * object-storage upload, SMS gateway), which can't be had here: one process, one port, plain
 * REST/JSON on the paths of the app's network.ApiInterface. State lives in memory; uploaded files
 * go to a media folder; what no job of the app creates (config, news, TV) comes from the JSON files
 * in the data folder. A base URL under "staging/" reaches the same routes (the app's staging
 * environment) and is counted apart.
 *
 * <p>Start: {@code java stubserver.StubServer [port] [dataDir]}; tests call {@link #start(int, Path)}
 * with port 0 for a free one.
 */
public final class StubServer {

  /** A route's work: returns an object sent as JSON, or a {@link Raw} answer. */
  public interface Handler {
    Object handle(Req r) throws Exception;
  }

  /** A non-JSON answer (media files, playlists). */
  public static final class Raw {
    final int status;
    final String type;
    final byte[] body;

    public Raw(int status, String type, byte[] body) {
      this.status = status;
      this.type = type;
      this.body = body;
    }
  }

  /** Thrown by a handler to answer {"success":false,"message":…} with an HTTP status. */
  public static final class Fail extends RuntimeException {
    final int status;

    public Fail(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private static final class Route {
    final String method;
    final String[] parts;
    final Handler handler;

    Route(String method, String pattern, Handler handler) {
      this.method = method;
      this.parts = pattern.split("/");
      this.handler = handler;
    }
  }

  public final Gson gson = new GsonBuilder().create();
  public final Path dataDir;
  public final Path mediaDir;
  public final Store store;
  /** Requests that came through the staging base URL. */
  public volatile int stagingHits;
  /** Paths (as routed) a test breaks: answered with this status, or for 0 the connection dropped unanswered. */
  public final Map<String, Integer> broken = new ConcurrentHashMap<>();

  private final HttpServer http;
  private final ExecutorService executor = Executors.newFixedThreadPool(4);
  private final List<Route> routes = new ArrayList<>();

  private StubServer(int port, Path dataDir) throws IOException {
    this.dataDir = dataDir;
    this.mediaDir = Files.createTempDirectory("stub-media");
    this.store = new Store(this);
    http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    http.setExecutor(executor);
    http.createContext("/", this::serve);
    route("GET", "media/{*file}", r -> media(r.param("file")));
    Api.register(this);
  }

  public static StubServer start(int port, Path dataDir) throws IOException {
    StubServer s = new StubServer(port, dataDir);
    s.http.start();
    System.out.println("stub server: http://localhost:" + s.port() + "/ (data " + dataDir + ", media " + s.mediaDir + ")");
    return s;
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
    StubServer s = start(port, data);
    Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** Stops serving and deletes the media folder. */
  public void stop() {
    http.stop(0);
    executor.shutdown();
    try (var files = Files.walk(mediaDir)) {
      for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
        Files.delete(p);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** A route: "{name}" matches one path segment, a last "{*name}" the rest of the path. */
  public void route(String method, String pattern, Handler handler) {
    routes.add(new Route(method, pattern, handler));
  }

  /** This server's own base URL as the client reached it, staging included (for links in answers). */
  public String base(Req r) {
    String host = r.headers.getOrDefault("host", "localhost:" + port());
    return "http://" + host + "/" + (r.staging ? "staging/" : "");
  }

  /** A data file of the data folder, parsed. */
  public JsonElement data(String name) {
    try (Reader in = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(in);
    } catch (IOException e) {
      throw new IllegalStateException("missing data file " + name, e);
    }
  }

  private Raw media(String file) throws IOException {
    Path p = mediaDir.resolve(file).normalize();
    if (!p.startsWith(mediaDir) || !Files.isRegularFile(p)) {
      throw new Fail(404, "no such media");
    }
    String type = file.endsWith(".mp4") ? "video/mp4" : file.endsWith(".jpg") || file.endsWith(".jpeg") ? "image/jpeg"
        : file.endsWith(".png") ? "image/png" : "application/octet-stream";
    return new Raw(200, type, Files.readAllBytes(p));
  }

  private void serve(HttpExchange ex) throws IOException {
    Object answer;
    int status = 200;
    try {
      Req r = new Req(ex);
      if (r.path.startsWith("staging/")) {
        r.path = r.path.substring("staging/".length());
        r.staging = true;
        stagingHits++;
      }
      Integer broke = broken.get(r.path);
      if (broke != null && broke == 0) {
        ex.close();
        return;
      }
      if (broke != null) {
        throw new Fail(broke, "broken by a test");
      }
      answer = dispatch(r);
    } catch (Fail f) {
      status = f.status;
      answer = failure(f.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      status = 500;
      answer = failure(String.valueOf(e.getMessage()));
    }
    byte[] body;
    String type;
    if (answer instanceof Raw) {
      Raw raw = (Raw) answer;
      status = raw.status;
      type = raw.type;
      body = raw.body;
    } else {
      type = "application/json; charset=utf-8";
      body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private Object dispatch(Req r) throws Exception {
    String[] parts = r.path.split("/");
    for (Route route : routes) {
      boolean rest = route.parts[route.parts.length - 1].startsWith("{*");
      if (!route.method.equals(r.method)
          || (rest ? parts.length < route.parts.length : route.parts.length != parts.length)) {
        continue;
      }
      Map<String, String> found = new HashMap<>();
      boolean match = true;
      for (int i = 0; i < route.parts.length && match; i++) {
        String want = route.parts[i];
        if (want.startsWith("{*")) {
          found.put(want.substring(2, want.length() - 1), String.join("/", Arrays.copyOfRange(parts, i, parts.length)));
        } else if (want.startsWith("{")) {
          found.put(want.substring(1, want.length() - 1), parts[i]);
        } else {
          match = want.equals(parts[i]);
        }
      }
      if (match) {
        r.params.putAll(found);
        synchronized (store) { // one request at a time changes or reads the state
          return route.handler.handle(r);
        }
      }
    }
    throw new Fail(404, "no route " + r.method + " /" + r.path);
  }

  public static JsonObject failure(String message) {
    JsonObject o = new JsonObject();
    o.addProperty("success", false);
    o.addProperty("message", message);
    return o;
  }

  /** One request: path, headers, parameters of the path, query, form or multipart text parts, JSON body. */
  public static final class Req {
    public final String method;
    public String path;
    /** Came through the staging base URL ("staging/" stripped from path). */
    public boolean staging;
    public final Map<String, String> headers = new HashMap<>();
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> parts = new LinkedHashMap<>();
    public final byte[] body;
    private JsonObject json;

    Req(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath().replaceAll("^/+", "");
      ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
      try (InputStream in = ex.getRequestBody()) {
        body = in.readAllBytes();
      }
      decodeForm(ex.getRequestURI().getRawQuery());
      String type = headers.getOrDefault("content-type", "");
      if (type.startsWith("application/x-www-form-urlencoded")) {
        decodeForm(new String(body, StandardCharsets.UTF_8));
      } else if (type.startsWith("multipart/form-data")) {
        Multipart.parse(body, type, parts);
        parts.forEach((k, p) -> {
          if (p.filename == null) {
            params.put(k, new String(p.bytes, StandardCharsets.UTF_8));
          }
        });
      } else if (type.startsWith("application/json") && body.length > 0) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
      }
    }

    private void decodeForm(String raw) {
      if (raw == null || raw.isEmpty()) {
        return;
      }
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        params.put(k, v);
      }
    }

    /** A parameter from the path, query, form, multipart text or JSON body; null when absent. */
    public String param(String name) {
      if (params.containsKey(name)) {
        return params.get(name);
      }
      JsonObject j = json();
      if (j.has(name) && !j.get(name).isJsonNull()) {
        return j.get(name).isJsonPrimitive() ? j.get(name).getAsString() : j.get(name).toString();
      }
      return null;
    }

    /** A parameter that must be there. */
    public String need(String name) {
      String v = param(name);
      if (v == null || v.isEmpty()) {
        throw new Fail(400, name + " is required");
      }
      return v;
    }

    public JsonObject json() {
      return json != null ? json : new JsonObject();
    }

    /** The Authorization header without "Bearer ", or null. */
    public String token() {
      String auth = headers.get("authorization");
      if (auth == null || auth.isBlank()) {
        return null;
      }
      return auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
    }
  }

  /** One part of a multipart body. */
  public static final class Part {
    public final String filename;
    public final byte[] bytes;

    Part(String filename, byte[] bytes) {
      this.filename = filename;
      this.bytes = bytes;
    }
  }
}

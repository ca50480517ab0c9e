// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers every route (the paths of the app's network.ApiInterface, by area in AccountRoutes,
 * VideoRoutes, NewsTvRoutes and RewardRoutes) and holds what they share: the version check of the
 * video API, the signed-in user, answer objects, paging and dates.
 */
final class Api {
  private static final DateTimeFormatter ISO =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

  private Api() {}

  static void register(StubServer s) {
    // The app asks for its config with the version it starts with, so this one takes any version.
    s.route("GET", "api/{v}/config", r -> {
      JsonObject data = s.store.config.deepCopy();
      data.remove("_comment");
      data.remove("feed_types"); // the server's own rule (VideoRoutes), not part of the answer
      String media = s.base(r) + "media";
      data.addProperty("video_url", media);
      data.addProperty("media_url", media);
      data.addProperty("url", s.base(r).replaceAll("/$", ""));
      return obj("success", true, "data", data);
    });
    AccountRoutes.register(s);
    VideoRoutes.register(s);
    NewsTvRoutes.register(s);
    RewardRoutes.register(s);
  }

  /** A route of the video API, under "api/{v}/", answering 404 for a version the config does not name. */
  static void api(StubServer s, String method, String path, StubServer.Handler h) {
    s.route(method, "api/{v}/" + path, r -> {
      if (!s.store.version().equals(r.param("v"))) {
        throw new StubServer.Fail(404, "unknown API version " + r.param("v"));
      }
      return h.handle(r);
    });
  }

  /** The user of the request's token; 401 without a valid one. */
  static Store.User user(StubServer s, StubServer.Req r) {
    Store.User u = viewer(s, r);
    if (u == null) {
      throw new StubServer.Fail(401, r.token() == null ? "Sign in first" : "Invalid or expired token");
    }
    return u;
  }

  /** The user of the request's token, or null for a guest. */
  static Store.User viewer(StubServer s, StubServer.Req r) {
    return s.store.userOfToken(r.token());
  }

  /** An answer object from name, value pairs (null values are left out of the JSON). */
  static Map<String, Object> obj(Object... nameValues) {
    Map<String, Object> o = new LinkedHashMap<>();
    for (int i = 0; i < nameValues.length; i += 2) {
      o.put((String) nameValues[i], nameValues[i + 1]);
    }
    return o;
  }

  /** One page of a list; pages start at first (0 or 1); a page past the end is empty. */
  static <T> List<T> page(List<T> all, String page, int first, int size) {
    int p;
    try {
      p = page == null ? first : Integer.parseInt(page.trim());
    } catch (NumberFormatException e) {
      throw new StubServer.Fail(400, "page must be a number");
    }
    int from = Math.max(0, p - first) * size;
    return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
  }

  static String iso(Instant t) {
    return ISO.format(t);
  }

  /** A trimmed text parameter; the fallback when the request leaves it out or sends null. */
  static String text(StubServer.Req r, String name, String fallback) {
    String v = r.param(name);
    return v == null ? fallback : v.trim();
  }

  static int intParam(StubServer.Req r, String name) {
    try {
      return Integer.parseInt(r.need(name).trim());
    } catch (NumberFormatException e) {
      throw new StubServer.Fail(400, name + " must be a number");
    }
  }
}

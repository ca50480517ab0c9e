// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import static stubserver.Api.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Raw;

/**
 * The news API (articles of data/news.json, all or by category, and a search; 1-based pages) and
 * the TV API (languages and channels of data/tv.json, the stats call, and each channel's live HLS
 * playlist with its segments, made up here).
 */
final class NewsTvRoutes {
  static final int NEWS_PAGE = 5;
  /** Seconds each made-up segment of a live playlist lasts. */
  private static final int SEGMENT = 4;
  private static final Pattern PLAYLIST = Pattern.compile("(\\d+)\\.m3u8");
  private static final Pattern SEGMENT_FILE = Pattern.compile("(\\d+)-(\\d+)\\.ts");
  private static final byte[] TS = segment();

  private NewsTvRoutes() {}

  static void register(StubServer s) {
    Store st = s.store;

    s.route("GET", "news/articles", r -> news(st, r, a -> true));

    // A category's id is its name as the config lists it (case does not matter).
    s.route("GET", "stats/articles", r -> {
      String category = r.need("category_id");
      return news(st, r, a -> a.get("category").getAsString().equalsIgnoreCase(category.trim()));
    });

    // Articles whose title or content holds the query, case-insensitive.
    s.route("GET", "news/search", r -> {
      String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ROOT);
      return news(st, r, a -> !q.isEmpty()
          && (a.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)
          || a.get("content").getAsString().toLowerCase(Locale.ROOT).contains(q)));
    });

    s.route("GET", "tv/languages", r -> {
      List<Map<String, Object>> out = new ArrayList<>();
      st.tv.getAsJsonArray("languages").forEach(l -> out.add(obj("insert_language", l.getAsString())));
      return out;
    });

    s.route("GET", "tv/channels", r -> {
      String language = r.param("language");
      List<Map<String, Object>> out = new ArrayList<>();
      for (JsonElement e : st.tv.getAsJsonArray("channels")) {
        JsonObject c = e.getAsJsonObject();
        if (language == null || c.get("language").getAsString().equalsIgnoreCase(language.trim())) {
          String id = c.get("id").getAsString();
          out.add(obj("id", id, "name", c.get("name").getAsString(), "stream_url", s.base(r) + "tv/live/" + id + ".m3u8"));
        }
      }
      return out;
    });

    // Counts a view of a channel; only the app's own TV authorization (tv.json) may.
    s.route("POST", "tv/stats", r -> {
      if (!st.tv.get("stats_authorization").getAsString().equals(r.headers.get("authorization"))) {
        throw new Fail(401, "not authorized");
      }
      String id = "" + Api.intParam(r, "channel_id");
      channel(st, id);
      st.tvViews.merge(id, 1, Integer::sum);
      return obj("success", true, "channel_id", id, "views", st.tvViews.get(id));
    });

    // A channel's live stream: an endless-looking playlist of three segments that moves on with the
    // clock, and the segments it names (MPEG-TS: a PAT and a PMT naming one ID3 stream, then null
    // packets: valid, tiny, no picture; the named stream lets a player find its tracks and be ready).
    s.route("GET", "tv/live/{file}", r -> {
      String file = r.param("file");
      Matcher m = PLAYLIST.matcher(file);
      if (m.matches()) {
        channel(st, m.group(1));
        long seq = System.currentTimeMillis() / 1000 / SEGMENT;
        StringBuilder p = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
            + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        for (long i = seq; i < seq + 3; i++) {
          p.append("#EXTINF:").append(SEGMENT).append(".0,\n").append(m.group(1)).append('-').append(i).append(".ts\n");
        }
        return new Raw(200, "application/vnd.apple.mpegurl", p.toString().getBytes(StandardCharsets.UTF_8));
      }
      m = SEGMENT_FILE.matcher(file);
      if (!m.matches()) {
        throw new Fail(404, "no such stream file");
      }
      channel(st, m.group(1));
      return new Raw(200, "video/mp2t", TS);
    });
  }

  /** The one segment every channel serves (see "tv/live/{file}"). */
  private static byte[] segment() {
    byte[] ts = new byte[188 * 8];
    for (int i = 0; i < ts.length; i += 188) {
      ts[i] = 0x47; // sync byte
      ts[i + 1] = 0x1F; // PID 0x1FFF: null packet
      ts[i + 2] = (byte) 0xFF;
      ts[i + 3] = 0x10; // payload only
      Arrays.fill(ts, i + 4, i + 188, (byte) 0xFF);
    }
    byte[] pat = HexFormat.of().parseHex("4000100000b00d0001c100000001f0002ab104b2");
    byte[] pmt = HexFormat.of().parseHex("5000100002b0120001c10000e100f00015e100f000e6ba06c9");
    System.arraycopy(pat, 0, ts, 1, pat.length);
    System.arraycopy(pmt, 0, ts, 189, pmt.length);
    return ts;
  }

  /** One page (1-based) of the articles that pass, newest first, as NewsMainResponse carries them. */
  private static Object news(Store st, StubServer.Req r, Predicate<JsonObject> which) {
    List<JsonObject> all = st.news.stream().filter(which).toList();
    List<String> categories = st.categories();
    return obj("news", Api.page(all, r.param("page"), 1, NEWS_PAGE).stream().map(a -> obj(
        "id", a.get("id").getAsInt(), "title", a.get("title").getAsString(), "image", "", "logo", "",
        "name", a.get("name").getAsString(), "content", a.get("content").getAsString(),
        "pub_date", a.get("pub_date").getAsString(), "analytics_id", "news-" + a.get("id").getAsInt(),
        "tag_id", categories.indexOf(a.get("category").getAsString()) + 1,
        "source_id", a.get("source_id").getAsInt())).toList());
  }

  private static JsonObject channel(Store st, String id) {
    for (JsonElement e : st.tv.getAsJsonArray("channels")) {
      if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
        return e.getAsJsonObject();
      }
    }
    throw new Fail(404, "No such channel");
  }
}

// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import static stubserver.Api.api;
import static stubserver.Api.obj;
import static stubserver.Api.user;
import static stubserver.Api.viewer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import stubserver.StubServer.Fail;

/**
 * Videos: upload, the feeds, views, likes, reports, the video of a push notification, edit and
 * delete, and a user's videos. A video's feed type ("News", "General", "Classified") is decided by
 * the category it is posted with (config.json "feed_types"); the feeds filter by it.
 */
final class VideoRoutes {
  static final int FEED_PAGE = 5;
  static final int PROFILE_PAGE = 12;

  private VideoRoutes() {}

  static void register(StubServer s) {
    Store st = s.store;

    api(s, "GET", "videos/guest", r -> feed(st, r, null));
    api(s, "GET", "videos", r -> feed(st, r, user(s, r)));

    // Multipart: file part "video"; text parts title, description, language, category, published.
    api(s, "POST", "videos", r -> {
      Store.User u = user(s, r);
      StubServer.Part part = r.parts.get("video");
      if (part == null || part.filename == null || part.bytes.length == 0) {
        throw new Fail(400, "video file is required");
      }
      String title = r.need("title");
      String category = category(st, r.need("category"));
      boolean published = Boolean.parseBoolean(r.need("published"));
      String name = part.filename.toLowerCase();
      String ext = name.matches(".*\\.[a-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.') + 1) : "mp4";
      Store.Video v = st.newVideo(u, ext, part.filename, mimeType(ext), part.bytes.length);
      Path file = s.mediaDir.resolve(v.file);
      Files.createDirectories(file.getParent());
      Files.write(file, part.bytes);
      v.title = title;
      v.description = Api.text(r, "description", "");
      v.language = Api.text(r, "language", "");
      v.category = category;
      v.published = published;
      return obj("success", true, "message", published ? "Video posted" : "Video saved as draft");
    });

    api(s, "POST", "videos/{videoId}/view", r -> {
      Store.Video v = video(st, r.param("videoId"));
      return obj("success", true, "count", st.view(v, r.need("device_id")));
    });

    // LikePostResponse: "likes" is the total (as text), "is_liked" whether this user now likes it (1/0).
    api(s, "POST", "videos/{videoId}/like", r -> {
      Store.User u = user(s, r);
      Store.Video v = video(st, r.param("videoId"));
      switch (r.need("like")) {
        case "1" -> v.likes.add(u.id);
        case "0" -> v.likes.remove(u.id);
        default -> throw new Fail(400, "like must be 1 or 0");
      }
      int likes = v.likes.size();
      return obj("success", true, "data", obj("is_liked", v.likes.contains(u.id) ? 1 : 0, "likes", "" + likes,
          "video_id", "" + v.id));
    });

    // One report per user and video: reporting again replaces the reason.
    api(s, "POST", "videos/{videoId}/report", r -> {
      Store.User u = user(s, r);
      Store.Video v = video(st, r.param("videoId"));
      String reason = r.need("reason");
      v.reports.removeIf(rep -> rep.userId() == u.id);
      v.reports.add(new Store.Report(u.id, reason, Instant.now()));
      return obj("success", true);
    });

    api(s, "GET", "videos/code/{code}", r -> {
      Store.Video v = st.videoOfCode(r.param("code"));
      if (v == null || !v.published) {
        return StubServer.failure("No such video");
      }
      return obj("success", true, "video", item(st, v, null));
    });

    api(s, "PUT", "videos/code/{code}", r -> {
      Store.Video v = own(st, user(s, r), r.param("code"));
      v.title = r.need("title");
      v.category = category(st, r.need("category"));
      v.published = Boolean.parseBoolean(r.need("published"));
      v.description = Api.text(r, "description", "");
      v.tags = Api.text(r, "tags", "");
      v.language = Api.text(r, "language", "");
      v.updatedAt = Instant.now();
      return obj("success", true, "message", v.published ? "Video published" : "Video saved as draft");
    });

    api(s, "DELETE", "videos/code/{code}", r -> {
      Store.Video v = own(st, user(s, r), r.param("code"));
      st.videos.remove(v.id);
      Files.deleteIfExists(s.mediaDir.resolve(v.file));
      return obj("success", true, "message", "Video deleted");
    });

    // A user's published videos (anyone) or drafts (the user only), newest first, 0-based pages.
    api(s, "GET", "users/{userId}/videos", r -> {
      Store.User viewer = viewer(s, r);
      int userId = Api.intParam(r, "userId");
      boolean published = Boolean.parseBoolean(r.need("published"));
      boolean allowed = published || (viewer != null && viewer.id == userId);
      return obj("success", true, "videos", items(st, r,
          v -> allowed && v.userId == userId && v.published == published, viewer, PROFILE_PAGE));
    });
  }

  /** A feed: published videos of the type asked for ("News", "General", "Classified"), newest first, 0-based pages. */
  private static Object feed(Store st, StubServer.Req r, Store.User viewer) {
    String type = r.param("type");
    Predicate<Store.Video> in = v -> v.published && (type == null || type.isBlank() || st.feedType(v.category).equalsIgnoreCase(type));
    return obj("success", true, "videos", items(st, r, in, viewer, st.feedPage));
  }

  private static List<Map<String, Object>> items(Store st, StubServer.Req r, Predicate<Store.Video> which,
      Store.User viewer, int pageSize) {
    List<Store.Video> all = st.videos.values().stream().filter(which)
        .sorted(Comparator.comparingInt((Store.Video v) -> v.id).reversed()).toList();
    return Api.page(all, r.param("page"), 0, pageSize).stream().map(v -> item(st, v, viewer)).toList();
  }

  /** A video as AllVideosItem carries it; url and thumbnail are relative to media_url (Glide takes a frame of the video). */
  static Map<String, Object> item(Store st, Store.Video v, Store.User viewer) {
    Store.User owner = st.users.get(v.userId);
    boolean liked = viewer != null && v.likes.contains(viewer.id);
    return obj("id", v.id, "code", v.code, "user_id", v.userId, "title", v.title, "description", v.description,
        "tags", v.tags, "category", v.category, "language", v.language, "type", st.feedType(v.category), "url", v.file,
        "thumbnail", v.file, "file_id", v.fileId, "file_name", v.fileName, "mime_type", v.mimeType,
        "size", v.size, "published", v.published, "location", v.location, "views", v.views.size(),
        "likes", v.likes.size(), "reports", v.reports.size(), "createdAt", Api.iso(v.createdAt),
        "updatedAt", Api.iso(v.updatedAt), "user_name", owner.userName, "display_name", owner.displayName,
        "avatar", owner.avatar, "verified", false, "level", 0, "stats_likes", liked, "is_liked", liked ? 1 : 0,
        "isfollowing", st.isFollowing(viewer, owner.id));
  }

  /** A video by its id; 404 when there is none. */
  private static Store.Video video(Store st, String id) {
    Store.Video v = id.matches("\\d+") ? st.videos.get(Integer.parseInt(id)) : null;
    if (v == null) {
      throw new Fail(404, "No such video");
    }
    return v;
  }

  /** The user's own video of that code: 404 when there is none, 403 when it is another user's. */
  private static Store.Video own(Store st, Store.User u, String code) {
    Store.Video v = st.videoOfCode(code);
    if (v == null) {
      throw new Fail(404, "No such video");
    }
    if (v.userId != u.id) {
      throw new Fail(403, "This video is not yours");
    }
    return v;
  }

  /** One of the config's categories, as the config spells it; 400 for any other. */
  private static String category(Store st, String asked) {
    return st.categories().stream().filter(c -> c.equalsIgnoreCase(asked.trim())).findFirst()
        .orElseThrow(() -> new Fail(400, "Unknown category " + asked));
  }

  private static String mimeType(String ext) {
    return switch (ext) {
      case "mp4", "webm" -> "video/" + ext;
      case "3gp" -> "video/3gpp";
      case "mov" -> "video/quicktime";
      default -> "application/octet-stream";
    };
  }
}

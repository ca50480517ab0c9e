// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backends' state, in memory: users and their tokens, kept OTPs and the SMS outbox, videos with
 * their likes, views and reports, follows, beneficiaries, withdrawals and TV views; plus what the
 * data files hold (config, reward rates, news, TV). Every request runs while holding this object's
 * lock (StubServer.dispatch), so the routes read and change it freely; the public read methods
 * below, which tests use to check what the server recorded, take the same lock.
 */
public final class Store {

  /** A signed-up user. */
  public static final class User {
    public final int id;
    public final String referralCode;
    public final Instant createdAt;
    public String phone;
    public String userName = "";
    public String displayName = "";
    public String email = "";
    public String location = "";
    public String language = "";
    public String avatar = "";
    public String about = "";
    public String postalCode = "";
    public String countryCode = "";
    public String featureName = "";
    public String adminArea = "";
    public Instant updatedAt;
    /** The number a phone change waits to confirm with its code (verify-new-phone). */
    String newPhone;
    /** Reward points: earned by referrals and by views of the user's videos, lowered by withdrawals. */
    public int points;
    /** When each counted view of the user's videos happened (for the analytics). */
    final List<Instant> viewsOfVideos = new ArrayList<>();

    User(int id, String phone, String referralCode) {
      this.id = id;
      this.phone = phone;
      this.referralCode = referralCode;
      this.createdAt = this.updatedAt = Instant.now();
    }
  }

  /** A posted video; file is its path under the media folder. */
  public static final class Video {
    public final int id;
    public final String code;
    public final int userId;
    public final String file;
    public final String fileName;
    public final String mimeType;
    public final long size;
    public final String location;
    public final Instant createdAt;
    public String title;
    public String description;
    public String tags = "";
    public String category;
    public String language;
    public boolean published;
    public Instant updatedAt;
    /** The storage's id of the file: "101" while the storage still processes it (a test may set that). */
    public String fileId;
    final Set<Integer> likes = new HashSet<>();
    final Map<String, Instant> views = new HashMap<>();
    final List<Report> reports = new ArrayList<>();

    Video(int id, String code, int userId, String file, String fileName, String mimeType, long size, String location) {
      this.id = id;
      this.code = code;
      this.userId = userId;
      this.file = file;
      this.fileName = fileName;
      this.mimeType = mimeType;
      this.size = size;
      this.location = location;
      this.createdAt = this.updatedAt = Instant.now();
      this.fileId = code;
    }
  }

  public record Report(int userId, String reason, Instant at) {}

  public record Beneficiary(String beneId, int id, int userId, String name, String email, String phone,
      String account, String ifsc, String address, String city, String state, String pincode) {}

  public record Withdrawal(Instant at, int points, double amount, String beneId, String status) {}

  // ---- data files ----
  final JsonObject config;
  final JsonObject rewards;
  /** News articles, newest first. */
  final List<JsonObject> news = new ArrayList<>();
  final JsonObject tv;

  // ---- state ----
  /** Videos per feed page; a test may serve longer pages, as another server might. */
  public volatile int feedPage = VideoRoutes.FEED_PAGE;
  final Map<Integer, User> users = new LinkedHashMap<>();
  final Map<String, Integer> tokens = new HashMap<>();
  /** Authorization tokens of the object-storage upload URL → user. */
  final Map<String, Integer> uploadTokens = new HashMap<>();
  final Map<String, String> otps = new HashMap<>();
  /** The SMS gateway's outbox: the last message sent to each phone. */
  final Map<String, String> sms = new HashMap<>();
  final Map<Integer, Video> videos = new LinkedHashMap<>();
  /** Follower id → ids of the users they follow. */
  final Map<Integer, Set<Integer>> follows = new HashMap<>();
  final Map<Integer, Beneficiary> beneficiaries = new HashMap<>();
  final Map<Integer, List<Withdrawal>> withdrawals = new HashMap<>();
  final Map<String, Integer> tvViews = new HashMap<>();

  private final SecureRandom random = new SecureRandom();
  private int nextUser = 1;
  private int nextVideo = 1;
  private int nextBeneficiary = 1;

  Store(StubServer server) {
    config = server.data("config.json").getAsJsonObject();
    rewards = server.data("rewards.json").getAsJsonObject();
    tv = server.data("tv.json").getAsJsonObject();
    for (JsonElement e : server.data("news.json").getAsJsonObject().getAsJsonArray("articles")) {
      news.add(e.getAsJsonObject());
    }
    news.sort(Comparator.comparing((JsonObject a) -> a.get("pub_date").getAsString()).reversed());
  }

  // ---- rules ----

  String version() {
    return config.get("version").getAsString();
  }

  List<String> categories() {
    List<String> out = new ArrayList<>();
    config.getAsJsonArray("categories").forEach(e -> out.add(e.getAsString()));
    return out;
  }

  /** The feed a category's videos show in (config.json "feed_types"); "General" for any other. */
  String feedType(String category) {
    JsonObject types = config.getAsJsonObject("feed_types");
    for (String name : types.keySet()) {
      if (name.equalsIgnoreCase(category)) {
        return types.get(name).getAsString();
      }
    }
    return "General";
  }

  double rate(String name) {
    return rewards.get(name).getAsDouble();
  }

  /** "+91" and ten digits from a number as the app sends it ("+919876543210") or as typed; null if it is none. */
  static String phone(String raw) {
    String p = raw == null ? "" : raw.replaceAll("[\\s-]", "");
    if (p.matches("\\d{10}")) {
      return "+91" + p;
    }
    if (p.matches("91\\d{10}")) {
      return "+" + p;
    }
    return p.matches("\\+\\d{10,15}") ? p : null;
  }

  /** Makes a 6-digit code for the phone, keeps it and "sends" it: printed and put in the outbox. */
  String sendOtp(String phone) {
    String code = String.format("%06d", random.nextInt(1_000_000));
    otps.put(phone, code);
    sms.put(phone, "Your verification code is " + code);
    System.out.println("SMS to " + phone + ": " + code);
    return code;
  }

  /** Checks a code numerically (the app sends it as a number, so "012345" comes as 12345); a right one is used up. */
  boolean checkOtp(String phone, String otp) {
    String kept = otps.get(phone);
    try {
      if (kept != null && otp != null && Integer.parseInt(otp.trim()) == Integer.parseInt(kept)) {
        otps.remove(phone);
        return true;
      }
    } catch (NumberFormatException e) {
      // not a number: wrong code
    }
    return false;
  }

  User newUser(String phone) {
    String code;
    do {
      code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
    } while (userByReferral(code) != null);
    User u = new User(nextUser++, phone, code);
    users.put(u.id, u);
    return u;
  }

  User userByReferral(String code) {
    return users.values().stream().filter(u -> u.referralCode.equalsIgnoreCase(code)).findFirst().orElse(null);
  }

  String newToken(User u) {
    String t = randomText("0123456789abcdef", 32);
    tokens.put(t, u.id);
    return t;
  }

  User userOfToken(String token) {
    Integer id = token == null ? null : tokens.get(token);
    return id == null ? null : users.get(id);
  }

  /** A new video of the user, its file at "videos/<code>.<extension>" under the media folder. */
  Video newVideo(User u, String extension, String fileName, String mimeType, long size) {
    String code;
    do {
      code = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
    } while (videoOfCode(code) != null);
    Video v = new Video(nextVideo++, code, u.id, "videos/" + code + "." + extension, fileName, mimeType, size, u.location);
    videos.put(v.id, v);
    return v;
  }

  Video videoOfCode(String code) {
    return videos.values().stream().filter(v -> v.code.equals(code)).findFirst().orElse(null);
  }

  boolean isFollowing(User follower, int userId) {
    return follower != null && follows(follower.id, userId);
  }

  List<User> followersOf(int userId) {
    return users.values().stream().filter(u -> isFollowing(u, userId)).toList();
  }

  List<User> followingOf(int userId) {
    return follows.getOrDefault(userId, Set.of()).stream().sorted().map(users::get).toList();
  }

  /** Counts one view per device; a new view earns the owner points_per_view. */
  int view(Video v, String deviceId) {
    if (v.views.putIfAbsent(deviceId, Instant.now()) == null) {
      User owner = users.get(v.userId);
      owner.viewsOfVideos.add(Instant.now());
      owner.points += (int) rate("points_per_view");
    }
    return v.views.size();
  }

  /** A sign-in that names another user's referral code earns that user points_per_referral. */
  void creditReferral(User referrer) {
    referrer.points += (int) rate("points_per_referral");
  }

  double amountOf(int points) {
    return Math.round(points * rate("rupees_per_point") * 100) / 100.0;
  }

  /** What a withdrawal of these points pays out: their amount less the fee, never below 0. */
  double payout(int points) {
    return Math.max(0, Math.round((amountOf(points) - rate("withdrawal_fee")) * 100) / 100.0);
  }

  Beneficiary addBeneficiary(User u, String name, String email, String phone, String account, String ifsc,
      String address, String city, String state, String pincode) {
    int id = nextBeneficiary++;
    Beneficiary b = new Beneficiary("BENE" + u.id + "X" + id, id, u.id, name, email, phone, account, ifsc,
        address, city, state, pincode);
    beneficiaries.put(u.id, b);
    return b;
  }

  String randomText(String alphabet, int length) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < length; i++) {
      s.append(alphabet.charAt(random.nextInt(alphabet.length())));
    }
    return s.toString();
  }

  static Instant startOfToday() {
    return Instant.now().truncatedTo(ChronoUnit.DAYS);
  }

  // ---- plain reads for tests ----

  /** The code kept for a phone ("+91…" or its ten digits), null when none is pending. */
  public synchronized String otp(String phone) {
    return otps.get(phone(phone));
  }

  public synchronized User userByPhone(String phone) {
    String p = phone(phone);
    return users.values().stream().filter(u -> u.phone.equals(p)).findFirst().orElse(null);
  }

  public synchronized Video video(int id) {
    return videos.get(id);
  }

  /** A user's videos, published and drafts, oldest first. */
  public synchronized List<Video> videosOf(int userId) {
    return videos.values().stream().filter(v -> v.userId == userId).toList();
  }

  public synchronized int likes(int videoId) {
    return videos.get(videoId).likes.size();
  }

  public synchronized int views(int videoId) {
    return videos.get(videoId).views.size();
  }

  public synchronized List<Report> reports(int videoId) {
    return List.copyOf(videos.get(videoId).reports);
  }

  public synchronized boolean follows(int followerId, int userId) {
    return follows.getOrDefault(followerId, Set.of()).contains(userId);
  }

  public synchronized Beneficiary beneficiary(int userId) {
    return beneficiaries.get(userId);
  }

  public synchronized List<Withdrawal> withdrawals(int userId) {
    return List.copyOf(withdrawals.getOrDefault(userId, List.of()));
  }

  /** Counted views of a TV channel (by its id as the channel list gives it). */
  public synchronized int tvViews(String channelId) {
    return tvViews.getOrDefault(channelId, 0);
  }
}

// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import static stubserver.Api.api;
import static stubserver.Api.obj;
import static stubserver.Api.user;
import static stubserver.Api.viewer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubserver.StubServer.Fail;

/**
 * Sign-in by phone and OTP (with the SMS gateway's outbox), phone change, profile and avatar (with
 * the object-storage upload endpoint), profiles, followers, following, follow and user search.
 */
final class AccountRoutes {
  private AccountRoutes() {}

  static void register(StubServer s) {
    Store st = s.store;

    // The SMS gateway's outbox: the last message sent to a phone, so a run or a test can read the
    // code it would have received (GET sms/+919876543210 or sms/9876543210).
    s.route("GET", "sms/{phone}", r -> {
      String phone = Store.phone(r.param("phone"));
      String message = phone == null ? null : st.sms.get(phone);
      if (message == null) {
        throw new Fail(404, "No SMS sent to " + r.param("phone"));
      }
      return obj("phone", phone, "message", message);
    });

    api(s, "POST", "auth/send-otp", r -> {
      String phone = phone(r.need("phone"));
      st.sendOtp(phone);
      return obj("success", true, "is_new", st.userByPhone(phone) == null);
    });

    api(s, "POST", "auth/verify-otp", r -> {
      String phone = phone(r.need("phone"));
      if (!st.checkOtp(phone, r.param("otp"))) {
        return StubServer.failure("The OTP is wrong or has expired");
      }
      Store.User u = st.userByPhone(phone);
      if (u == null) {
        u = st.newUser(phone);
        String referral = r.param("referral_code");
        Store.User referrer = referral == null || referral.isBlank() ? null : st.userByReferral(referral.trim());
        if (referrer != null && referrer != u) {
          st.creditReferral(referrer);
        }
      }
      return obj("success", true, "message", "Signed in", "token", st.newToken(u), "data", loginData(u));
    });

    api(s, "POST", "auth/change-phone", r -> {
      Store.User u = user(s, r);
      String newPhone = Store.phone(r.param("new_phone"));
      String message = null;
      if (!u.phone.equals(Store.phone(r.param("old_phone")))) {
        message = "The old number is not the number of this account";
      } else if (newPhone == null) {
        message = "Enter a valid phone number";
      } else if (st.userByPhone(newPhone) != null) {
        message = "This number is already registered";
      }
      if (message != null) {
        return obj("success", false, "message", message, "token", "", "data", profileData(u));
      }
      u.newPhone = newPhone;
      st.sendOtp(newPhone);
      return obj("success", true, "message", "OTP sent to " + newPhone, "token", "", "data", profileData(u));
    });

    api(s, "POST", "auth/verify-new-phone", r -> {
      Store.User u = user(s, r);
      String phone = Store.phone(r.param("phone"));
      if (phone == null || !phone.equals(u.newPhone) || !st.checkOtp(phone, r.param("otp"))) {
        return StubServer.failure("The OTP is wrong or has expired");
      }
      if (st.userByPhone(phone) != null) {
        return StubServer.failure("This number is already registered");
      }
      u.phone = phone;
      u.newPhone = null;
      u.updatedAt = Instant.now();
      return obj("success", true, "message", "Number changed", "token", r.token(), "data", loginData(u));
    });

    // The phone in the body is not taken: only the OTP flow above changes it.
    api(s, "POST", "profile", r -> {
      Store.User u = user(s, r);
      String name = Api.text(r, "display_name", u.displayName);
      String email = Api.text(r, "email", u.email);
      if (name.isEmpty()) {
        return StubServer.failure("Enter your name");
      }
      if (!email.isEmpty() && !email.matches(Api.EMAIL)) {
        return StubServer.failure("Enter a valid email address");
      }
      u.displayName = name;
      u.email = email;
      u.userName = Api.text(r, "user_name", u.userName);
      u.location = Api.text(r, "location", u.location);
      u.language = Api.text(r, "language", u.language);
      u.postalCode = Api.text(r, "postal_code", u.postalCode);
      u.countryCode = Api.text(r, "country_code", u.countryCode);
      u.featureName = Api.text(r, "feature_name", u.featureName);
      u.adminArea = Api.text(r, "admin_area", u.adminArea);
      u.about = Api.text(r, "about", u.about);
      u.updatedAt = Instant.now();
      return obj("success", true, "message", "Profile saved", "data", loginData(u));
    });

    api(s, "GET", "profile/upload-url", r -> {
      Store.User u = user(s, r);
      String token = st.randomText("0123456789abcdef", 40);
      st.uploadTokens.put(token, u.id);
      return obj("uploadUrl", s.base(r) + "storage/upload", "authorizationToken", token);
    });

    // The object-storage upload: a raw POST of the file (EditProfile.uploadImageFile), the token
    // of profile/upload-url as Authorization, the URL-encoded name in X-Bz-File-Name.
    s.route("POST", "storage/upload", r -> {
      if (!st.uploadTokens.containsKey(r.headers.getOrDefault("authorization", ""))) {
        throw new Fail(401, "bad authorization token");
      }
      String name = URLDecoder.decode(r.headers.getOrDefault("x-bz-file-name", ""), StandardCharsets.UTF_8);
      if (!name.matches("[\\w.-]+(/[\\w.-]+)*") || name.contains("..")) {
        throw new Fail(400, "bad file name");
      }
      if (r.body.length == 0) {
        throw new Fail(400, "empty file");
      }
      Path file = s.mediaDir.resolve(name);
      Files.createDirectories(file.getParent());
      Files.write(file, r.body);
      return obj("fileName", name);
    });

    api(s, "POST", "profile/avatar", r -> {
      Store.User u = user(s, r);
      String avatar = r.need("avatar");
      if (avatar.contains("..") || !Files.isRegularFile(s.mediaDir.resolve(avatar))) {
        throw new Fail(400, "No uploaded file named " + avatar);
      }
      u.avatar = avatar;
      u.updatedAt = Instant.now();
      return obj("success", true, "data", obj("avatar", avatar));
    });

    api(s, "GET", "users/{userId}", r -> {
      Store.User viewer = viewer(s, r);
      Store.User u = userOf(st, r.param("userId"));
      boolean own = viewer == u;
      Map<String, Object> user = obj("id", u.id, "user_name", u.userName, "display_name", u.displayName,
          "avatar", u.avatar, "verified", false, "level", 0);
      user.putAll(obj("phone", own ? u.phone : null, "email", own ? u.email : null, "language", u.language,
          "location", u.location, "about", u.about, "followers", "" + st.followersOf(u.id).size(),
          "followings", "" + st.followingOf(u.id).size(), "status", 1, "disabled", false,
          "createdAt", Api.iso(u.createdAt), "updatedAt", Api.iso(u.updatedAt)));
      return obj("success", true, "isfollowing", st.isFollowing(viewer, u.id), "rewards", own ? u.points : null,
          "user", user);
    });

    api(s, "GET", "users/{userId}/followers", r -> {
      Store.User u = userOf(st, r.param("userId"));
      return obj("success", true, "followers", briefs(st, st.followersOf(u.id), viewer(s, r)));
    });

    api(s, "GET", "users/{userId}/following", r -> {
      Store.User u = userOf(st, r.param("userId"));
      return obj("success", true, "following", briefs(st, st.followingOf(u.id), viewer(s, r)));
    });

    // Body {"follower_id": the user to follow or unfollow, "follow": true/false}; the version-less
    // path is the app's (ApiInterface.changeFollowingStatus).
    s.route("POST", "api/follow", r -> {
      Store.User u = user(s, r);
      Store.User other = userOf(st, r.need("follower_id"));
      if (other == u) {
        throw new Fail(400, "You cannot follow yourself");
      }
      if (Boolean.parseBoolean(r.need("follow"))) {
        st.follows.computeIfAbsent(u.id, k -> new HashSet<>()).add(other.id);
      } else {
        st.follows.getOrDefault(u.id, new HashSet<>()).remove(other.id);
      }
      return obj("success", true);
    });

    s.route("GET", "payment/users/search", r -> {
      Store.User u = user(s, r);
      String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ROOT);
      List<Store.User> found = q.isEmpty() ? List.of() : st.users.values().stream()
          .filter(o -> o != u && (o.displayName.toLowerCase(Locale.ROOT).contains(q)
              || o.userName.toLowerCase(Locale.ROOT).contains(q)))
          .toList();
      return obj("success", true, "users", briefs(st, found, u));
    });
  }

  /** A phone as the app sends it, normalized; 400 when it is not a phone number. */
  private static String phone(String raw) {
    String p = Store.phone(raw);
    if (p == null) {
      throw new Fail(400, "Enter a valid phone number");
    }
    return p;
  }

  private static Store.User userOf(Store st, String id) {
    Store.User u = null;
    try {
      u = st.users.get(Integer.parseInt(id.trim()));
    } catch (NumberFormatException e) {
      // not an id
    }
    if (u == null) {
      throw new Fail(404, "No such user");
    }
    return u;
  }

  /** The user as LoginResponse.data carries it. */
  static Map<String, Object> loginData(Store.User u) {
    return obj("id", u.id, "phone", u.phone, "user_name", u.userName, "display_name", u.displayName,
        "email", u.email, "location", u.location, "language", u.language, "avatar", u.avatar, "about", u.about);
  }

  /** The user as ModelProfileObj.data carries it (every text present). */
  private static Map<String, Object> profileData(Store.User u) {
    return obj("first_name", u.displayName, "id", "" + u.id, "last_name", "", "email", u.email,
        "language", u.language, "location", u.location, "phone", u.phone, "code", u.referralCode,
        "is_new", false, "user_name", u.userName, "display_name", u.displayName, "avatar", u.avatar, "logo", "");
  }

  /** A user in a list, with whether the viewer follows them. */
  static Map<String, Object> brief(Store st, Store.User u, Store.User viewer) {
    return obj("id", u.id, "user_name", u.userName, "display_name", u.displayName, "avatar", u.avatar,
        "verified", false, "level", 0, "isfollowing", st.isFollowing(viewer, u.id));
  }

  private static List<Map<String, Object>> briefs(Store st, List<Store.User> users, Store.User viewer) {
    return users.stream().map(u -> brief(st, u, viewer)).toList();
  }
}

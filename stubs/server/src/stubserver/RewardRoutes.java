// Part of the stand-in for the app's backends (stubs/server): not part of the app.
package stubserver;

import static stubserver.Api.api;
import static stubserver.Api.obj;
import static stubserver.Api.user;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rewards (points by the rates of data/rewards.json, their amount, analytics, transactions), the
 * referral code, the saved bank account (beneficiary) and withdrawals.
 */
final class RewardRoutes {
  private RewardRoutes() {}

  static void register(StubServer s) {
    Store st = s.store;

    s.route("GET", "payment/referral-code", r -> obj("success", true, "code", user(s, r).referralCode));

    // A withdrawal takes all the points; it pays their amount less the fee.
    api(s, "GET", "rewards", r -> {
      Store.User u = user(s, r);
      return obj("success", true, "data", obj("amount", st.amountOf(u.points), "points", u.points,
          "withdrawal_amount", money(st.payout(u.points)), "withdrawal_points", u.points,
          "fee", money(st.rate("withdrawal_fee"))));
    });

    // Counted views of the user's videos: since 00:00 UTC today, in the last 7 days, in all.
    api(s, "GET", "rewards/analytics", r -> {
      List<Instant> views = user(s, r).viewsOfVideos;
      Instant today = Store.startOfToday();
      Instant week = Instant.now().minus(7, ChronoUnit.DAYS);
      return obj("success", true, "today", "" + views.stream().filter(t -> !t.isBefore(today)).count(),
          "thisWeek", "" + views.stream().filter(t -> t.isAfter(week)).count(), "lifeTime", "" + views.size());
    });

    api(s, "GET", "rewards/transactions", r -> {
      List<Store.Withdrawal> all = new ArrayList<>(st.withdrawals.getOrDefault(user(s, r).id, List.of()));
      all.sort((a, b) -> b.at().compareTo(a.at()));
      return obj("success", true, "data", all.stream()
          .map(w -> obj("createdAt", Api.iso(w.at()), "amount", money(w.amount()), "status", w.status())).toList());
    });

    s.route("GET", "payment/beneficiary", r -> {
      Store.Beneficiary b = st.beneficiaries.get(user(s, r).id);
      return obj("success", true, "flag_value", b != null, "data", b == null ? null : obj("bene_id", b.beneId(),
          "user_id", b.userId(), "name", b.name(), "id", b.id(), "details", last4(b.account())));
    });

    api(s, "POST", "beneficiary", r -> {
      Store.User u = user(s, r);
      if (st.beneficiaries.containsKey(u.id)) {
        return StubServer.failure("A bank account is already saved: remove it to add another");
      }
      String name = Api.text(r, "name", "");
      String email = Api.text(r, "email", "");
      String phone = Api.text(r, "phone", "").replaceAll("\\s", "");
      String account = Api.text(r, "bank_account", "");
      String ifsc = Api.text(r, "ifsc", "").toUpperCase(Locale.ROOT);
      String address = Api.text(r, "address1", "");
      String city = Api.text(r, "city", "");
      String state = Api.text(r, "state", "");
      String pincode = Api.text(r, "pincode", "");
      String problem = !name.matches("[\\p{L} .'-]{2,}") ? "Enter the account holder's name"
          : !email.matches(Api.EMAIL) ? "Enter a valid email address"
          : !phone.matches("(\\+91)?[6-9]\\d{9}") ? "Enter a valid 10-digit phone number"
          : !account.matches("\\d{9,18}") ? "Enter a valid account number (9 to 18 digits)"
          : !ifsc.matches("^[A-Z]{4}0[A-Z0-9]{6}$") ? "Enter a valid IFSC code"
          : address.isEmpty() ? "Enter the address"
          : city.isEmpty() ? "Enter the city"
          : state.isEmpty() || state.equals("null") ? "Choose the state"
          : !pincode.matches("[1-9]\\d{5}") ? "Enter a valid 6-digit pincode"
          : null;
      if (problem != null) {
        return StubServer.failure(problem);
      }
      st.addBeneficiary(u, name, email, phone, account, ifsc, address, city, state, pincode);
      return obj("success", true, "message", "Bank account added");
    });

    api(s, "POST", "beneficiary/remove", r -> {
      Store.User u = user(s, r);
      Store.Beneficiary b = st.beneficiaries.get(u.id);
      if (b == null || !b.beneId().equals(r.param("bene_id"))) {
        return StubServer.failure("No such bank account");
      }
      st.beneficiaries.remove(u.id);
      return obj("success", true, "message", "Bank account removed");
    });

    // Body {bene_id, withdraw_amount, withdraw_points}: the amount paid is worked out here from the points.
    api(s, "POST", "withdraw", r -> {
      Store.User u = user(s, r);
      Store.Beneficiary b = st.beneficiaries.get(u.id);
      int points = Api.intParam(r, "withdraw_points");
      int threshold = Integer.parseInt(st.config.get("points_threshold").getAsString());
      String problem = b == null || !b.beneId().equals(r.param("bene_id")) ? "No such bank account"
          : u.points <= threshold ? "You need more than " + threshold + " points to withdraw"
          : points <= 0 || points > u.points ? "You do not have " + points + " points"
          : null;
      if (problem != null) {
        return StubServer.failure(problem);
      }
      double amount = st.payout(points);
      u.points -= points;
      st.withdrawals.computeIfAbsent(u.id, k -> new ArrayList<>())
          .add(new Store.Withdrawal(Instant.now(), points, amount, b.beneId(), "SUCCESS"));
      return obj("success", true, "message", "Rs " + money(amount) + " sent to your bank account");
    });
  }

  private static String last4(String account) {
    return account.substring(account.length() - 4);
  }

  static String money(double amount) {
    return String.format(Locale.ROOT, "%.2f", amount);
  }
}

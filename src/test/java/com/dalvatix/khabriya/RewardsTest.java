/*
 * Checks the rewards screens reached from the user's own profile: points, earnings and the
 * threshold alert on CongratulationScreen, plus the analytics, transaction history and terms
 * screens it opens. Points come from views of a video sent from distinct devices through view(),
 * or from referral sign-ups, and openRewards() then opens the screen. shows() searches the whole
 * tree under a root view for the alert text. Each screen is left with back or iv_back, and the
 * test waits to return to CongratulationScreen before pressing the next button.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.AvailNowScreen;
import com.dalvatix.khabriya.activity.CheckAnalyticsActivity;
import com.dalvatix.khabriya.activity.CommunityHelp;
import com.dalvatix.khabriya.activity.CongratulationScreen;
import com.dalvatix.khabriya.activity.TransactionHistory;
import com.dalvatix.khabriya.network.RetrofitClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RewardsTest {
  /**
   * The opening words of the alert shown when avail-now is pressed without enough points.
   */
  private static final String BELOW = "Ohh ! You have not reached the minimum threshold";

  @Test
  public void pointsAnalyticsTransactionsTermsAndTheAlert() throws Exception {
    int video = videoOf("9000001601");
    // Three different device ids, so each view is counted.
    for (String device : new String[] {"rw-dev-1", "rw-dev-2", "rw-dev-3"}) {
      view(video, device);
    }
    AppDriver app = openRewards();
    assertEquals("6", app.text("tv_point")); // 3 views at 2 points
    assertTrue(app.text("tv_earned"), app.text("tv_earned").contains(" 1.50.")); // at Rs 0.25 a point
    // The earned text must end with 100, the threshold the next test reaches.
    assertTrue(app.text("tv_earned").endsWith("100"));

    app.click("btn_analytics").await(CheckAnalyticsActivity.class, 3000);
    app.run(1000);
    // Today, week and lifetime counts must each equal the three views just sent.
    assertEquals("3 3 3", app.text("tvToday") + " " + app.text("tvWeek") + " " + app.text("tvLifetime"));
    app.click("iv_back").await(CongratulationScreen.class, 3000);

    app.click("btn_transaction").await(TransactionHistory.class, 3000);
    app.run(1000);
    assertEquals("6", app.text("totalRewards"));
    // No rows are laid out, and the empty history is reported with a toast.
    assertEquals(0, ((RecyclerView) app.view("rv_transactionHistory")).getChildCount());
    assertEquals("No Transaction", ShadowToast.getTextOfLatestToast());
    app.click("iv_back").await(CongratulationScreen.class, 3000);
    Runnable online = AppDriver.offline("api/v1/rewards/transactions");
    try {
      app.click("btn_transaction").await(TransactionHistory.class, 3000);
      app.run(1000);
      // When transactions cannot load, the shimmer must be hidden and the total must still show,
      // along with an error toast.
      assertEquals(View.GONE, app.view("shimmer").getVisibility());
      assertEquals(View.VISIBLE, app.view("totalRewards").getVisibility());
      assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    } finally {
      online.run();
    }
    app.click("iv_back").await(CongratulationScreen.class, 3000);

    app.click("btn_terms").await(CommunityHelp.class, 3000);
    assertEquals("https://community.example/terms-and-conditions",
        shadowOf((WebView) app.view("webView")).getLastLoadedUrl());
    app.back().await(CongratulationScreen.class, 3000);

    // Six points is below the threshold, so avail-now only shows the alert, and the screen stays
    // open.
    app.click("btn_availNow");
    assertTrue(shows(app.view("tv_point").getRootView(), BELOW));
    assertTrue(app.current() instanceof CongratulationScreen);
    app.close();
  }

  @Test
  public void availNowNeedsMoreThanTheThreshold() throws Exception {
    int video = videoOf("9000001602");
    String code = AppDriver.server().store.userByPhone("9000001602").referralCode;
    // Two sign-ups with the code, at 50 points each, give exactly 100, while the video is still
    // unviewed.
    AppDriver.verify("9000001603", code);
    AppDriver.verify("9000001604", code);
    AppDriver app = openRewards();
    assertEquals("100", app.text("tv_point")); // at the threshold "100": not enough
    app.click("btn_availNow");
    assertTrue(shows(app.view("tv_point").getRootView(), BELOW));
    assertTrue(app.current() instanceof CongratulationScreen);

    // One more device's view adds 2 points, for 102, which is above the threshold; backing out and
    // reopening reloads the count.
    view(video, "rw-dev-4");
    app.click("iv_back").await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    app.click("ll_rewards").await(CongratulationScreen.class, 3000);
    assertEquals("102", app.text("tv_point"));
    // Now over the threshold, avail-now opens AvailNowScreen.
    app.click("btn_availNow").await(AvailNowScreen.class, 3000);
    app.close();
  }

  /** The signed-in user (stored as the app's) with one published video; its id. */
  private static int videoOf(String phone) throws Exception {
    // signIn returns the bare token, so the Bearer prefix is added for postVideo.
    String token = "Bearer " + AppDriver.signIn(phone).getToken();
    AppDriver.postVideo(token, "Rewards " + phone, "Politics", true);
    // The user has posted a single video, so index 0 is it.
    return AppDriver.server().store.videosOf(AppDriver.server().store.userByPhone(phone).id).get(0).id;
  }

  /** A view of the video as another device's app sends it. */
  static void view(int video, String device) throws Exception {
    RetrofitClient.instance_VERSION.getViews(RetrofitClient.VIDEOS_CURRENT_API_VERSION, "" + video, device).execute();
  }

  /** The signed-in user opens the app, their profile and its rewards. */
  static AppDriver openRewards() {
    AppDriver app = ProfileTest.ownProfile();
    app.click("ll_rewards").await(CongratulationScreen.class, 3000);
    return app;
  }

  /** Whether a text starting so is shown under the view (the Alerter banner sits on the decor view). */
  private static boolean shows(View v, String start) {
    // Checks this view first, then recurses depth-first into its children and stops at the first
    // match; start is matched as a prefix, not the whole text.
    if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) {
      return true;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (shows(((ViewGroup) v).getChildAt(i), start)) {
          return true;
        }
      }
    }
    return false;
  }
}

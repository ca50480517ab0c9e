/*
 * Exercises the profile screens against the test server: the user's own profile with its counts,
 * tabs and exits; another user's profile with follow and unfollow; the follower and following
 * lists; paging of the video grids; and a tile still processing. Helpers set up state through the
 * API first. user() signs a phone in and saves a profile, and the last user() call decides who the
 * app is signed in as, so the order of user() and follow() calls in each test decides who follows
 * whom. ownProfile(), fromFeed() and profileOf() then reach ActivityOtherUserProfile the three
 * ways the app does. row() and tap() act on grid items by adapter position.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.EditProfile;
import com.dalvatix.khabriya.activity.FollowScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.ReferralScreen;
import com.dalvatix.khabriya.activity.SettingActivity;
import com.dalvatix.khabriya.activity.SplashActivity;
import com.dalvatix.khabriya.adapters.OtherProfileVideoAdapter;
import com.dalvatix.khabriya.models.AllVideosItem;
import com.dalvatix.khabriya.models.LoginResponse;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Your own profile, another user's profile with follow, the follow lists; and their rules. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = ProfileTest.PHONE)
public class ProfileTest {
  /** A common phone's screen (on Robolectric's default one no grid tile shows whole). */
  static final String PHONE = "w412dp-h915dp";

  /**
   * A user of the stub who has signed in and saved a name in EditProfile (stored as EditProfile
   * stores it); the last one made is the app's user. Returns the "Bearer …" token.
   */
  static String user(String phone, String name) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    AppDriver.signIn(phone);
    JsonObject body = new JsonObject();
    body.addProperty("display_name", name);
    // The user name is the display name lowercased with spaces turned into dots; for example,
    // "Ravi Kumar" gives ravi.kumar.
    body.addProperty("user_name", name.toLowerCase().replace(' ', '.'));
    body.addProperty("location", "Pune");
    body.addProperty("about", "About " + name);
    body.addProperty("language", "Hindi");
    MySharedPreferences prefs = MySharedPreferences.getInstance(app);
    // Saves the profile with the token signIn stored, then stores the reply, so the app sees a
    // completed profile for this phone.
    LoginResponse saved = RetrofitClient.instance_VERSION
        .saveProfile(RetrofitClient.VIDEOS_CURRENT_API_VERSION, prefs.getProfileToken(), body).execute().body();
    prefs.saveProfileData(saved);
    // The token is read back from preferences after the save, so it belongs to this phone's user.
    return prefs.getProfileToken();
  }

  static int id(String phone) {
    // The server's numeric id for a phone, used both in follow requests and in checks against the
    // store.
    return AppDriver.server().store.userByPhone(phone).id;
  }

  /** The signed-in user follows (or unfollows) another, as any of the app's follow buttons does. */
  static void follow(String phone, boolean follow) throws Exception {
    JsonObject body = new JsonObject();
    // follower_id carries the id of the user to be followed, as a string, and the signed-in user
    // becomes the follower; for example, signed in as B, follow(A) gives A one follower.
    body.addProperty("follower_id", "" + id(phone));
    body.addProperty("follow", follow);
    RetrofitClient.instance_VERSION.changeFollowingStatus(body).execute();
  }

  /** Main → the avatar → the signed-in user's profile. */
  static AppDriver ownProfile() {
    AppDriver app = AppDriver.launchToMain();
    // Waits for the profile to open, then runs 1.5 s so its counts and grids load.
    app.click("iv_profile").await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    return app;
  }

  /** Main → videos → the avatar of the newest News video → its poster's profile. */
  static AppDriver fromFeed() {
    AppDriver app = FeedTest.openVideos();
    app.click("ivUserImage").await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    return app;
  }

  static RecyclerView grid(AppDriver app, String id) {
    return (RecyclerView) app.view(id);
  }

  static AppDriver tap(AppDriver app, RecyclerView list, int position) {
    // findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
    // must scroll the item into view first.
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    return app.run(1500);
  }

  private static boolean shown(AppDriver app, String id) {
    return app.view(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void ownProfileShowsTheStubsNumbersTabsAndLogsOut() throws Exception {
    // The owner posts two published videos and one draft, a second user then follows the owner,
    // and the final user() call makes the owner the signed-in user again.
    String owner = user("9100001801", "Ravi Kumar");
    AppDriver.postVideo(owner, "own-pub-0", "Sports", true);
    AppDriver.postVideo(owner, "own-pub-1", "Sports", true);
    AppDriver.postVideo(owner, "own-draft-0", "Sports", false);
    int video = AppDriver.server().store.videosOf(id("9100001801")).get(0).id;
    // Two views from distinct devices of one of the owner's videos supply the rewards checked
    // below.
    RewardsTest.view(video, "device-a");
    RewardsTest.view(video, "device-b");
    user("9100001802", "Asha Rao");
    follow("9100001801", true);
    user("9100001801", "Ravi Kumar");

    AppDriver app = ownProfile();
    assertEquals("Ravi Kumar", app.text("tvUserName"));
    assertEquals("Pune", app.text("tvLocation"));
    assertEquals("1", app.text("tvTotalFollowers"));
    assertEquals("0", app.text("tvTotalFollowing"));
    // Two views at 2 points each give 4 points, and at Rs 0.25 a point that makes 1.00 earned.
    assertEquals("4", app.text("tv_rewards"));
    assertTrue(app.text("tv_earned").contains("1.00"));
    // Only the two published videos fill the first tab; the second tab holds the one draft.
    assertEquals(2, grid(app, "rvMyVideos").getAdapter().getItemCount());
    ((TabLayout) app.view("videoTabs")).getTabAt(1).select();
    app.run(1500);
    assertEquals(1, grid(app, "rvSavedVideos").getAdapter().getItemCount());

    // Each button opens its own screen, and back returns to the profile; logout ends on the splash
    // screen with the stored token emptied.
    app.click("tv_edit").await(EditProfile.class, 3000);
    app.back().await(ActivityOtherUserProfile.class, 3000);
    app.click("btn_refer").await(ReferralScreen.class, 3000);
    app.back().await(ActivityOtherUserProfile.class, 3000);
    app.click("settingsImg").await(SettingActivity.class, 3000);
    app.back().await(ActivityOtherUserProfile.class, 3000);
    app.click("iv_logout").await(SplashActivity.class, 3000);
    MySharedPreferences prefs = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
    assertEquals("", prefs.getProfileToken());
    app.close();
  }

  @Test
  public void anotherUsersProfileFromTheFeedFollowsAndUnfollows() throws Exception {
    String other = user("9100001811", "Meera Joshi");
    AppDriver.postVideo(other, "meera-draft", "Politics", false);
    AppDriver.postVideo(other, "meera-0", "Politics", true);
    AppDriver.postVideo(other, "meera-1", "Politics", true);
    user("9100001812", "Karan Shah");
    AppDriver app = fromFeed();
    // The profile opened from the feed is Meera's, viewed by Karan, so it offers follow and no
    // edit.
    assertEquals("Meera Joshi", app.text("tvUserName"));
    assertEquals("0", app.text("tvTotalFollowers"));
    assertTrue(shown(app, "tv_follow"));
    assertFalse(shown(app, "tv_edit"));
    // Her draft is left out, so only two videos show.
    assertEquals(2, grid(app, "recyclerViewProfile").getAdapter().getItemCount());

    // Following must update the server store, the button and the follower count without reopening
    // the profile.
    app.click("tv_follow").run(1500);
    assertTrue(AppDriver.server().store.follows(id("9100001812"), id("9100001811")));
    assertTrue(shown(app, "tv_following"));
    assertEquals("1", app.text("tvTotalFollowers"));

    // Unfollowing asks for confirmation first, and the positive button confirms it.
    app.click("tv_following");
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.run(1500);
    assertFalse(AppDriver.server().store.follows(id("9100001812"), id("9100001811")));
    assertTrue(shown(app, "tv_follow"));
    assertEquals("0", app.text("tvTotalFollowers"));

    // Follows again, so the user's own profile, reached after going back, shows one following.
    app.click("tv_follow").run(1500);
    app.back().await(MainActivity.class, 3000);
    app.click("iv_profile").await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    assertEquals("1", app.text("tvTotalFollowing"));
    app.close();
  }

  @Test
  public void followListsToggleFollowingAndATappedRowOpensThatProfile() throws Exception {
    // Nisha follows Arjun and Farah, and Arjun follows Nisha; the last user() call leaves Nisha
    // signed in, with 1 follower and 2 following.
    user("9100001821", "Arjun Mehta");
    user("9100001822", "Farah Khan");
    user("9100001823", "Nisha Verma");
    follow("9100001821", true);
    follow("9100001822", true);
    user("9100001821", "Arjun Mehta");
    follow("9100001823", true);
    user("9100001823", "Nisha Verma");
    AppDriver app = ownProfile();
    assertEquals("1", app.text("tvTotalFollowers"));
    assertEquals("2", app.text("tvTotalFollowing"));

    app.click("ll_following").await(FollowScreen.class, 3000);
    app.run(1500);
    // Opening the list from ll_following must select the second tab, index 1.
    assertEquals(1, ((TabLayout) app.view("followTabs")).getSelectedTabPosition());
    RecyclerView following = grid(app, "rv_followingF");
    assertEquals(2, following.getAdapter().getItemCount());
    // Unfollowing Farah in row 1 must reach the server and swap that row's button to follow;
    // following again must restore the link.
    row(following, 1, R.id.tv_following).performClick();
    app.run(1500);
    assertFalse(AppDriver.server().store.follows(id("9100001823"), id("9100001822")));
    assertEquals(View.VISIBLE, row(following, 1, R.id.tv_follow).getVisibility());
    row(following, 1, R.id.tv_follow).performClick();
    app.run(1500);
    assertTrue(AppDriver.server().store.follows(id("9100001823"), id("9100001822")));

    ((TabLayout) app.view("followTabs")).getTabAt(0).select();
    app.run(1500);
    RecyclerView followers = grid(app, "rv_Follower");
    assertEquals(1, followers.getAdapter().getItemCount());
    // Arjun, the only follower, is already followed back, so his row's button reads Following.
    assertEquals("Following", ((TextView) row(followers, 0, R.id.tv_follow)).getText().toString());
    tap(app, followers, 0).await(ActivityOtherUserProfile.class, 3000);
    assertEquals("Arjun Mehta", app.text("tvUserName"));
    assertTrue(shown(app, "tv_following"));
    // Another user's profile offers neither edit nor logout.
    assertFalse(shown(app, "tv_edit") || shown(app, "iv_logout"));
    app.close();
  }

  @Test
  @Config(qualifiers = "w320dp-h470dp")
  public void anUnfollowInTheListStaysWhenItsRowScrollsBack() throws Exception {
    // Ten users sign in, then Kiran follows all ten; on this short screen the list must scroll and
    // recycle its rows.
    for (int i = 0; i < 10; i++) {
      AppDriver.signIn("91000019" + (40 + i));
    }
    user("9100001850", "Kiran Das");
    for (int i = 0; i < 10; i++) {
      follow("91000019" + (40 + i), true);
    }
    AppDriver app = ownProfile();
    app.click("ll_following").await(FollowScreen.class, 3000);
    app.run(1500);
    RecyclerView following = grid(app, "rv_followingF");
    row(following, 0, R.id.tv_following).performClick();
    app.run(1500);
    // Scrolling to the end and back rebinds row 0, and the test requires it to still show the
    // follow button after the unfollow.
    following.scrollToPosition(9);
    app.run(500);
    following.scrollToPosition(0);
    app.run(500);
    assertEquals(View.VISIBLE, row(following, 0, R.id.tv_follow).getVisibility());
    app.close();
  }

  @Test
  public void whatAProfileOffersDependsOnTheViewer() throws Exception {
    // Sameer follows Tara and posts the only published video, so fromFeed opens Sameer's own
    // profile.
    user("9100001831", "Tara Iyer");
    String self = user("9100001832", "Sameer Das");
    follow("9100001831", true);
    AppDriver.postVideo(self, "sameer-own", "Business", true);
    AppDriver app = fromFeed();
    assertEquals("Sameer Das", app.text("tvUserName"));
    // Reached from the feed, the user's own profile must still show the owner's controls and tabs,
    // not the follow buttons or the other-user grid.
    assertTrue(shown(app, "tv_edit") && shown(app, "iv_logout") && shown(app, "videoTabs"));
    assertFalse(shown(app, "tv_follow") || shown(app, "tv_following") || shown(app, "recyclerViewProfile"));
    app.close();

    app = profileOf(id("9100001831"));
    assertEquals("Tara Iyer", app.text("tvUserName"));
    assertTrue(shown(app, "tv_following") && shown(app, "recyclerViewProfile"));
    assertFalse(shown(app, "tv_edit") || shown(app, "btn_refer") || shown(app, "tv_earned")
        || shown(app, "ll_rewards") || shown(app, "videoTabs"));
    app.close();

    // Clearing preferences signs out, so the profile is viewed as a guest, who is offered follow
    // and sees Sameer's one published video.
    MySharedPreferences.getInstance(RuntimeEnvironment.getApplication()).clear(); // a guest
    app = profileOf(id("9100001832"));
    assertEquals("Sameer Das", app.text("tvUserName"));
    assertTrue(shown(app, "tv_follow"));
    assertEquals(1, grid(app, "recyclerViewProfile").getAdapter().getItemCount());
    app.close();
  }

  @Test
  public void rewardsOpenOnlyOnceLoaded() throws Exception {
    user("9100001852", "Gita Nair");
    // offline returns a Runnable that restores the path, and the finally runs it even if an
    // assertion fails.
    Runnable online = AppDriver.offline("api/v1/rewards");
    try {
      AppDriver app = ownProfile();
      // With rewards unreachable, tapping ll_rewards must leave the profile open.
      app.click("ll_rewards").run(500);
      assertTrue(app.current() instanceof ActivityOtherUserProfile);
      app.close();
    } finally {
      online.run();
    }
  }

  @Test
  public void gridsPageAndAProcessingTileOnlyWarns() throws Exception {
    String owner = user("9100001841", "Leela Pai");
    for (int i = 0; i < 14; i++) {
      AppDriver.postVideo(owner, "leela-" + i, "Jobs", true);
    }
    // Gives the video at store index 13 a fileId; the test expects this to mark it as processing
    // and to show it as the grid's first tile.
    AppDriver.server().store.videosOf(id("9100001841")).get(13).fileId = "101";
    user("9100001842", "Omar Ali");
    AppDriver app = profileOf(id("9100001841"));
    RecyclerView grid = grid(app, "recyclerViewProfile");
    pagesAndWarns(app, grid);
    // Following reloads the profile, and the distinct ids must equal the item count; for example,
    // 14 items need 14 distinct ids.
    app.click("tv_follow").run(1500); // the profile reloads
    List<AllVideosItem> shown = ((OtherProfileVideoAdapter) grid.getAdapter()).getMData();
    assertEquals(shown.size(), shown.stream().map(AllVideosItem::getId).distinct().count());
    app.close();

    // Signing in as Leela again repeats the paging check on her own grid.
    user("9100001841", "Leela Pai");
    app = ownProfile();
    pagesAndWarns(app, grid(app, "rvMyVideos"));
    app.close();
  }

  @Test
  public void aPageThatFailsInEitherTabComesOnTheNextScroll() throws Exception {
    String owner = user("9100001851", "Nina Das");
    // Fourteen published videos and fourteen drafts, so each tab has a second page after its first
    // 12.
    for (int i = 0; i < 14; i++) {
      AppDriver.postVideo(owner, "nina-" + i, "Jobs", true);
      AppDriver.postVideo(owner, "nina-draft-" + i, "Jobs", false);
    }
    AppDriver app = ownProfile();
    String path = "api/v1/users/" + id("9100001851") + "/videos";
    for (int tab = 0; tab < 2; tab++) {
      ((TabLayout) app.view("videoTabs")).getTabAt(tab).select();
      app.run(1500);
      RecyclerView grid = grid(app, tab == 0 ? "rvMyVideos" : "rvSavedVideos");
      assertEquals(12, grid.getAdapter().getItemCount());
      AppDriver.server().broken.put(path, tab == 0 ? 500 : 0); // an error status, then no answer
      grid.scrollBy(0, 100000);
      app.run(1500);
      AppDriver.server().broken.remove(path);
      if (tab == 1) {
        // Only the second tab's failure is checked for the retry toast.
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
      }
      // Scrolling up a little and down again triggers the load once more, now answered, bringing
      // the count to 14.
      grid.scrollBy(0, -100);
      grid.scrollBy(0, 100000);
      app.run(1500);
      assertEquals(14, grid.getAdapter().getItemCount());
    }
    app.close();
  }

  /** A grid shows 12 videos, 2 more at its end; its first tile, still processing, only warns. */
  private static void pagesAndWarns(AppDriver app, RecyclerView grid) {
    // The first page holds 12 videos, and scrolling far past the end loads the remaining 2.
    assertEquals(12, grid.getAdapter().getItemCount());
    grid.scrollBy(0, 100000);
    app.run(1500);
    assertEquals(14, grid.getAdapter().getItemCount());
    grid.scrollToPosition(0);
    app.run(500);
    assertEquals(View.VISIBLE, row(grid, 0, R.id.tvProcessing).getVisibility());
    assertEquals(View.GONE, row(grid, 1, R.id.tvProcessing).getVisibility());
    // Tapping the processing tile must keep the profile open and show a dialog instead.
    tap(app, grid, 0);
    assertTrue(app.current() instanceof ActivityOtherUserProfile);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  /** A user's profile opened as the feeds, the player and the lists open it. */
  static AppDriver profileOf(int userId) {
    AppDriver app = AppDriver.launchToMain();
    Context ctx = RuntimeEnvironment.getApplication();
    // Starts the profile from MainActivity, with the user id as a string in the extra ID.
    app.current().startActivity(new Intent(ctx, ActivityOtherUserProfile.class).putExtra("ID", "" + userId));
    app.await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    return app;
  }

  static View row(RecyclerView list, int position, int id) {
    // Finds a child view by id in the row at that position; like tap(), it needs the row to be
    // laid out.
    return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
  }
}

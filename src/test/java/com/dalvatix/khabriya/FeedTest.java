/*
 * Drives VideoListF's ViewPager2 feed against the stub server. Other users post videos through
 * post(), which leaves the app signed out; openVideos then opens the feed from Main and waits 2 s
 * for the first page. Tests read the HomeAdapter's data list through items() and switch tabs
 * through tab(). They check paging, an ad slot (null id, view type 2) after the fifth video of
 * each page, pull-to-refresh without repeats, player reuse after a follow, and the handling of
 * failures and no connection. store.feedPage and broken are shared server state; tests that change
 * them inside a try restore them in finally.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvatix.khabriya.fragments.home.HomeAdapter;
import com.dalvatix.khabriya.fragments.home.PlayerViewHolder;
import com.dalvatix.khabriya.models.AllVideosItem;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The video feeds of VideoListF, and the rules they rest on. */
@RunWith(AppTestRunner.class)
public class FeedTest {

  /** Another user's app posts the videos (titles prefix + 0, 1, ...); the app is left signed out. */
  static int post(String phone, String prefix, String category, int count) throws Exception {
    // signIn's token, prefixed with "Bearer ", authorizes the posts.
    String token = "Bearer " + AppDriver.signIn(phone).getToken();
    for (int i = 0; i < count; i++) {
      AppDriver.postVideo(token, prefix + i, category, true);
    }
    // Clearing the profile token leaves the app signed out, so the feed is the guest one unless a
    // test signs in.
    MySharedPreferences.getInstance(RuntimeEnvironment.getApplication()).saveProfileToken("");
    return AppDriver.server().store.userByPhone(phone).id;
  }

  /** Main → video icon → VideoListF, as a user gets there. */
  static AppDriver openVideos() {
    return AppDriver.launchToMain().click("ivVideo").run(2000);
  }

  static List<AllVideosItem> items(AppDriver app) {
    // This is the adapter's own list: later pages are added to the same object, which lets a test
    // keep one reference and read new items from it.
    return ((HomeAdapter) ((ViewPager2) app.view("container")).getAdapter()).getDataList();
  }

  /** The players of the feed's bound pages. */
  private static Set<Object> players(AppDriver app) {
    // ViewPager2's first child is its inner RecyclerView. Only its attached pages are visited, and
    // ad pages are skipped by the holder type.
    RecyclerView pages = (RecyclerView) ((ViewPager2) app.view("container")).getChildAt(0);
    Set<Object> out = new HashSet<>();
    for (int i = 0; i < pages.getChildCount(); i++) {
      RecyclerView.ViewHolder h = pages.getChildViewHolder(pages.getChildAt(i));
      if (h instanceof PlayerViewHolder) {
        // Player objects are collected in a set so that the sets before and after a redraw can be
        // compared.
        out.add(((PlayerViewHolder) h).getVideo_player());
      }
    }
    return out;
  }

  static void tab(AppDriver app, int position) {
    ((TabLayout) app.view("videoTabs")).getTabAt(position).select();
    // Gives the tab's load 2 s to finish.
    app.run(2000);
  }

  @Test
  public void guestSeesEachTabsFeedAndTheShownVideoPlays() throws Exception {
    // Politics, Technology and Jobs show up on tabs 0, 1 and 2; each feed lists the newest video
    // first.
    post("9100000701", "feed-news-", "Politics", 2);
    post("9100000702", "feed-general-", "Technology", 1);
    post("9100000703", "feed-jobs-", "Jobs", 3);
    AppDriver app = openVideos();
    assertEquals("feed-news-1", app.text("tvDescription"));
    PlayerView shown = (PlayerView) app.view("playerView");
    assertTrue(shown.getPlayer().getPlayWhenReady());
    int id = items(app).get(0).getId();
    // Showing the video counted one view on the server.
    assertEquals(1, AppDriver.server().store.views(id));

    tab(app, 1);
    assertEquals("feed-general-0", app.text("tvDescription"));
    tab(app, 2);
    // a page of 3 (not a multiple of 5) once threw before the adapter heard of it
    assertEquals("feed-jobs-2", app.text("tvDescription"));
    // With three jobs videos, the third item is the oldest.
    assertEquals("feed-jobs-0", items(app).get(2).getTitle());
    app.close();
  }

  @Test
  public void pagesLoadNearTheEndWithAnAdSlotAfterEveryFive() throws Exception {
    post("9100000711", "paging-", "Sports", 7);
    AppDriver app = openVideos();
    ViewPager2 pager = (ViewPager2) app.view("container");
    List<AllVideosItem> items = items(app);
    // 7 posted with pages of 5: the first page gives 5 videos plus an ad slot at index 5, 6 items
    // in all; newest first puts paging-2 at index 4.
    assertEquals(6, items.size());
    assertEquals("paging-2", items.get(4).getTitle());
    assertNull(items.get(5).getId());
    // View type 2 is the ad slot and 1 a video.
    assertEquals(2, pager.getAdapter().getItemViewType(5));
    assertEquals(1, pager.getAdapter().getItemViewType(4));

    // Item 1 of 6 is five from the end, so no page loads.
    pager.setCurrentItem(1);
    app.run(1000);
    assertEquals(6, items.size());
    pager.setCurrentItem(2); // 4 from the end: page 1 comes
    app.run(2000);
    // The two remaining videos follow the slot at indexes 6 and 7.
    assertEquals("paging-1", items.get(6).getTitle());
    assertEquals("paging-0", items.get(7).getTitle());
    app.close();
  }

  @Test
  public void generalAndClassifiedKeepEachPagesVideosWithAnAdSlotAfterFive() throws Exception {
    post("9100000731", "gen-", "Entertainment", 12);
    post("9100000732", "cls-", "Jobs", 12);
    // Pages of six with twelve videos per category make two pages.
    AppDriver.server().store.feedPage = 6; // a server with longer pages than the stub's
    try {
      AppDriver app = openVideos();
      for (String prefix : new String[] {"gen-", "cls-"}) {
        tab(app, prefix.equals("gen-") ? 1 : 2);
        ((ViewPager2) app.view("container")).setCurrentItem(3); // 4 from the end: page 1 comes
        app.run(2000);
        List<String> titles = new ArrayList<>();
        for (AllVideosItem item : items(app)) {
          // The prefix is stripped from titles and slots become null.
          titles.add(item.getId() == null ? null : item.getTitle().substring(prefix.length()));
        }
        // Each page gets its slot after its own fifth video: page 0 gives 11 to 7, a slot, then 6;
        // page 1 gives 5 to 1, a slot, then 0. No video is lost or repeated.
        assertEquals(Arrays.asList("11", "10", "9", "8", "7", null, "6", "5", "4", "3", "2", "1", null, "0"), titles);
      }
      app.close();
    } finally {
      AppDriver.server().store.feedPage = 5;
    }
  }

  @Test
  public void aPageOfTenKeepsEveryVideoBesideItsAdSlots() throws Exception {
    post("9100000761", "ten-", "Sports", 10);
    // One page of ten gives slots at indexes 5 and 11, with ten-4 to ten-0 between them: 12 items,
    // for a guest and for a signed-in user alike.
    AppDriver.server().store.feedPage = 10;
    try {
      for (String phone : new String[] {null, "9100000762"}) { // guest, then signed in
        if (phone != null) {
          AppDriver.signIn(phone);
        }
        AppDriver app = openVideos();
        List<AllVideosItem> items = items(app);
        assertEquals(12, items.size());
        assertNull(items.get(5).getId());
        assertEquals("ten-4", items.get(6).getTitle());
        assertEquals("ten-0", items.get(10).getTitle());
        assertNull(items.get(11).getId());
        app.close();
      }
    } finally {
      AppDriver.server().store.feedPage = 5;
    }
  }

  @Test
  public void aPullReloadsTheGeneralAndClassifiedFeedsWithoutRepeats() throws Exception {
    AppDriver app = openVideos();
    for (String category : new String[] {"Entertainment", "Jobs"}) {
      // One video is posted before the tab opens and another after, so the pull must put the new
      // one on top without repeating the older one.
      post("9100000741", "pull-" + category, category, 1);
      tab(app, category.equals("Jobs") ? 2 : 1);
      post("9100000741", "pull-new-" + category, category, 1);
      Screen.pull((SwipeRefreshLayout) app.view("swRefresh_fragment"));
      app.run(2000);
      List<AllVideosItem> items = items(app);
      assertEquals("pull-new-" + category + "0", items.get(0).getTitle());
      assertEquals("pull-" + category + "0", items.get(1).getTitle());
      // The count of distinct ids equals the size only if no video appears twice.
      assertEquals(items.size(), items.stream().map(AllVideosItem::getId).distinct().count());
    }
    app.close();
  }

  @Test
  public void aFeedThatFailsOrIsOfflineStopsLoadingAndSaysSo() throws Exception {
    Map<String, Integer> broken = AppDriver.server().broken;
    AppDriver app = openVideos();
    // A 500 from the guest route ends the load and hides the shimmer.
    broken.put("api/v1/videos/guest", 500);
    try {
      tab(app, 1);
      assertEquals(View.GONE, app.view("shimmer").getVisibility());
      SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.view("swRefresh_fragment");
      ConnectivityManager network = (ConnectivityManager)
          RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo online = network.getActiveNetworkInfo();
      // With no active network, a pull stops refreshing without a request.
      shadowOf(network).setActiveNetworkInfo(null);
      Screen.pull(swipe);
      app.run(500);
      assertFalse(swipe.isRefreshing());
      shadowOf(network).setActiveNetworkInfo(online);
      // 0 makes the stub give no answer, which ends with this toast.
      broken.put("api/v1/videos/guest", 0); // no answer at all
      Screen.pull(swipe);
      app.run(2000);
      assertFalse(swipe.isRefreshing());
      assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
      // The classified tab also hides its shimmer when its load fails.
      tab(app, 2);
      assertEquals(View.GONE, app.view("shimmer").getVisibility());
    } finally {
      broken.remove("api/v1/videos/guest");
    }
    app.close();
  }

  @Test
  public void aPullShowsTheFirstPageOnceAndAnErrorStopsTheSpinner() throws Exception {
    post("9100000771", "pull-", "Business", 2);
    AppDriver app = openVideos();
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.view("swRefresh_fragment");
    int shown = items(app).size();
    Screen.pull(swipe);
    app.run(2000);
    // The pull replaces the list rather than adding to it: same size, newest first.
    assertEquals(shown, items(app).size());
    assertEquals("pull-1", items(app).get(0).getTitle());

    // A 404 ends the spinner with the generic message.
    AppDriver.server().broken.put("api/v1/videos/guest", 404);
    try {
      Screen.pull(swipe);
      app.run(2000);
    } finally {
      AppDriver.server().broken.remove("api/v1/videos/guest");
    }
    assertFalse(swipe.isRefreshing());
    assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    app.close();
  }

  @Test
  public void aFollowRedrawsThePagesWithTheirOwnPlayers() throws Exception {
    post("9100000751", "redraw-", "Politics", 2);
    AppDriver.signIn("9100000752");
    AppDriver app = openVideos();
    Set<Object> players = players(app);
    app.click("tvFollow").run(1000); // the answer rebinds every page
    assertEquals("Following", app.text("tvFollow"));
    // The same player objects remain after the rebind, so each page keeps its own player.
    assertEquals(players, players(app));
    app.close();
  }

  @Test
  public void offlineTheFeedSaysSoAndAPullLoadsItOnceOnline() throws Exception {
    AppDriver app = AppDriver.launchToMain();
    ConnectivityManager network = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo online = network.getActiveNetworkInfo();
    // Offline before the feed opens: a toast appears and the list stays empty.
    shadowOf(network).setActiveNetworkInfo(null);
    app.click("ivVideo").run(2000);
    assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    assertTrue(items(app).isEmpty());

    // Once back online, a pull loads the newly posted video and the spinner stops.
    shadowOf(network).setActiveNetworkInfo(online);
    post("9100000721", "refresh-", "Business", 1);
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) app.view("swRefresh_fragment");
    Screen.pull(swipe);
    app.run(2000);
    assertEquals("refresh-0", items(app).get(0).getTitle());
    assertFalse(swipe.isRefreshing());
    app.close();
  }
}

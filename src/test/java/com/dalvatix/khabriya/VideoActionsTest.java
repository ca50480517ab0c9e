/*
 * Acts on the first video of the news feed as a guest and as a signed-in user, and checks both the
 * screen and the server's store after each action. The feed helper posts a video from another
 * phone, signs in if given a phone, opens the feed and keeps the author, the user's id and the
 * first item in fields that later checks read. Some tests reach pages beyond the first through the
 * pager's inner RecyclerView. The last test closes the screen while a reply is still queued, then
 * drains the main looper.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.dalvatix.khabriya.activity.LoginScreen;
import com.dalvatix.khabriya.models.AllVideosItem;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** On the first video of the news feed: like, follow, report, copy and share. */
@RunWith(AppTestRunner.class)
public class VideoActionsTest {
  /**
   * Each test uses its own phone numbers, so its users and videos stay apart from other tests'
   * records in this store.
   */
  private final Store store = AppDriver.server().store;
  private int author;
  private int me;
  private AllVideosItem video;

  /** Another user posts a news video; the app's user (signed in unless phone is null) opens the feed. */
  private AppDriver feed(String authorPhone, String phone) throws Exception {
    // post returns the author's id; with one video, the title is the prefix plus index 0,
    // "actions-<phone>0", as checked below.
    author = FeedTest.post(authorPhone, "actions-" + authorPhone, "Politics", 1);
    if (phone != null) {
      // The sign-in reply carries the user's id, kept for the follow and report checks.
      me = AppDriver.signIn(phone).getData().getId();
    }
    AppDriver app = FeedTest.openVideos();
    video = FeedTest.items(app).get(0);
    assertEquals("actions-" + authorPhone + "0", video.getTitle());
    return app;
  }

  @Test
  public void guestIsSentToLoginForEachAction() throws Exception {
    // Each action gets a fresh launch because its click leaves the feed for the login screen; the
    // final like count of 0 shows no guest like reached the server.
    for (String action : new String[] {"iv_unlike", "tvFollow", "ivMore", "ivShare"}) {
      AppDriver app = feed("9100000801", null);
      app.click(action).await(LoginScreen.class, 5000);
      app.close();
    }
    assertEquals(0, store.likes(video.getId()));
  }

  @Test
  public void likeAndUnlikeShowTheServersCountAndStay() throws Exception {
    AppDriver app = feed("9100000811", "9100000812");
    app.click("iv_unlike").run(1000);
    assertEquals(1, store.likes(video.getId()));
    assertEquals("1", app.text("tv_totalLike"));
    assertEquals(View.VISIBLE, app.view("like").getVisibility());
    app.close();

    // Opening the feed again without a new sign-in shows the like is read back from the server,
    // not only kept on the screen.
    app = FeedTest.openVideos(); // the signed-in feed carries the user's like
    assertEquals(View.VISIBLE, app.view("like").getVisibility());
    assertEquals("1", app.text("tv_totalLike"));
    app.click("like").run(1000);
    assertEquals(0, store.likes(video.getId()));
    assertEquals("0", app.text("tv_totalLike"));
    assertEquals(View.VISIBLE, app.view("iv_unlike").getVisibility());
    app.close();
  }

  @Test
  public void viewsAndLikesShowOnTheirOwnPageOfTheGeneralAndClassifiedFeeds() throws Exception {
    // Two videos go into each of two categories, and only "pages-0" of each gets two views from
    // other devices. On each tab, page 1, the older video, should show 3 (the two seeded views
    // plus one more) and page 0 should show 1.
    int author = FeedTest.post("9100000881", "pages-", "Entertainment", 2);
    FeedTest.post("9100000881", "pages-", "Jobs", 2);
    for (Store.Video v : store.videosOf(author)) {
      if (v.title.equals("pages-0")) { // the older of each feed, seen on two other devices
        RewardsTest.view(v.id, "device-x");
        RewardsTest.view(v.id, "device-y");
      }
    }
    AppDriver.signIn("9100000882");
    AppDriver app = FeedTest.openVideos();
    // The checks repeat on each of the two tabs, each with its own pager; a like on page 1 must
    // leave page 0's count at 0.
    for (int tab = 1; tab <= 2; tab++) {
      FeedTest.tab(app, tab);
      RecyclerView pages = (RecyclerView) ((ViewPager2) app.view("container")).getChildAt(0);
      assertEquals("1", label(pages, 0, R.id.tv_totalViews));
      assertEquals("3", label(pages, 1, R.id.tv_totalViews));
      // Clicking inside the holder at position 1 reaches the second page without a swipe.
      pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_unlike).performClick();
      app.run(1000);
      assertEquals("1", label(pages, 1, R.id.tv_totalLike));
      assertEquals("0", label(pages, 0, R.id.tv_totalLike));
    }
    app.close();
  }

  /**
   * Reads a text view from the page at a position; findViewHolderForAdapterPosition only finds
   * pages the pager has bound, so only pages near the current one can be read.
   */
  private static String label(RecyclerView pages, int position, int id) {
    return ((TextView) pages.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
  }

  @Test
  public void aLikeOnTheSecondPageCountsThere() throws Exception {
    FeedTest.post("9100000813", "second-", "Politics", 2);
    AppDriver.signIn("9100000814");
    AppDriver app = FeedTest.openVideos();
    ViewPager2 pager = (ViewPager2) app.view("container");
    // The pager moves to the second page before the click, to check the like lands on the page
    // clicked and not on the first page's views.
    pager.setCurrentItem(1);
    app.run(1000);
    RecyclerView pages = (RecyclerView) pager.getChildAt(0);
    View first = pages.findViewHolderForAdapterPosition(0).itemView;
    View second = pages.findViewHolderForAdapterPosition(1).itemView;
    second.findViewById(R.id.iv_unlike).performClick();
    app.run(1000);
    assertEquals("1", ((TextView) second.findViewById(R.id.tv_totalLike)).getText().toString());
    assertEquals("0", ((TextView) first.findViewById(R.id.tv_totalLike)).getText().toString());
    app.close();
  }

  @Test
  public void followAndUnfollowTheAuthor() throws Exception {
    AppDriver app = feed("9100000821", "9100000822");
    assertEquals("Follow", app.text("tvFollow"));
    app.click("tvFollow").run(1000);
    // follows takes the follower first and the followee second.
    assertTrue(store.follows(me, author));
    assertEquals("Following", app.text("tvFollow"));
    app.click("tvFollow").run(1000);
    assertFalse(store.follows(me, author));
    assertEquals("Follow", app.text("tvFollow"));
    app.close();
  }

  @Test
  public void reportWithAReasonFromTheConfig() throws Exception {
    AppDriver app = feed("9100000831", "9100000832");
    app.click("ivMore").run(500);
    app.click("tv_report").run(500);
    RecyclerView reasons = (RecyclerView) app.view("rv_Reason");
    // The reasons come from the config fetched at start, so the adapter count and the second row's
    // text must match RetrofitClient.REASON.
    List<String> config = RetrofitClient.REASON;
    assertEquals(config.size(), reasons.getAdapter().getItemCount());
    // Each reason row is itself a TextView, so the child is cast and clicked directly.
    TextView second = (TextView) reasons.getChildAt(1);
    assertEquals(config.get(1), second.getText().toString());
    second.performClick();
    app.run(1000);
    List<Store.Report> reports = store.reports(video.getId());
    assertEquals(1, reports.size());
    assertEquals(config.get(1), reports.get(0).reason());
    assertEquals(me, reports.get(0).userId());
    // Once the report is sent, the reason sheet is hidden.
    assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(app.view("ll_btm_reason")).getState());
    app.close();
  }

  @Test
  public void copyAndShareTheLink() throws Exception {
    AppDriver app = feed("9100000841", "9100000842");
    // Copying needs no server reply, so the menu click and the copy click chain with no run in
    // between.
    app.click("ivMore").click("tv_copyLink");
    ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CLIPBOARD_SERVICE);
    assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/video/" + video.getCode()));
    assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

    app.click("ivMore").click("tv_shareTo");
    // The app's outgoing intents are recorded in order in outside(), so the last one is the intent
    // just sent.
    Intent share = app.outside().get(app.outside().size() - 1);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/video/" + video.getCode()));

    app.click("ivShare");
    share = app.outside().get(app.outside().size() - 1);
    assertEquals("com.whatsapp", share.getPackage());
    // The direct share is checked with contains rather than endsWith, which allows text after the
    // link.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/video/" + video.getCode()));
    app.close();
  }

  @Test
  public void errorRepliesShowTheServersMessage() throws Exception {
    // One phone for both author and user makes the video the user's own, so the server refuses the
    // follow. Its message shows as a toast and the label stays "Follow".
    AppDriver app = feed("9100000851", "9100000851"); // the user's own video
    app.click("tvFollow").run(1000);
    assertEquals("You cannot follow yourself", ShadowToast.getTextOfLatestToast());
    assertEquals("Follow", app.text("tvFollow"));
    app.close();
  }

  @Test
  public void aFollowAnsweredAfterTheFeedClosedIsLeftQuietly() throws Exception {
    FeedTest.post("9100000871", "late-", "Entertainment", 1);
    AppDriver.signIn("9100000871");
    AppDriver app = FeedTest.openVideos();
    FeedTest.tab(app, 1);
    app.view("tvFollow").performClick(); // following oneself: the server refuses
    Thread.sleep(1000); // the answer waits on the main looper while the user leaves
    app.close();
    // Draining the main looper after close delivers the waiting reply to the closed screen; the
    // test passes if that delivery throws nothing.
    shadowOf(Looper.getMainLooper()).idle();
  }
}

/*
 * Tests the Live TV path from Main. A tap on the Live TV tab shows the language list, a language
 * opens ChannelListActivity, and a channel opens TvStreamingNewActivity, whose player is checked
 * for its stream address, its view count and its full-screen switching. The server's broken map
 * makes a named endpoint answer with an error status while its entry is present, so each test that
 * sets one removes it in a finally block and later tests see working endpoints. List rows are
 * found and read through their txtName text view, and store counts the views of each channel id on
 * the server side.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dalvatix.khabriya.activity.ChannelListActivity;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.TvStreamingNewActivity;
import com.dalvatix.khabriya.utils.Variables;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubserver.Store;

/** Live TV: languages (LiveTvF), channels (ChannelListActivity), the stream (TvStreamingNewActivity). */
@RunWith(AppTestRunner.class)
public class LiveTvTest {
  private static final List<String> LANGUAGES = List.of("Hindi", "English", "Punjabi", "Bengali");
  private final Store store = AppDriver.server().store;
  private AppDriver app;

  @Before
  public void pastStart() {
    Variables.navigation = 0; // as in a new process
    AppDriver.pastStart();
  }

  @After
  public void close() {
    // app stays null if launching fails before liveTv() assigns it, so closing is guarded.
    if (app != null) {
      app.close();
    }
  }

  @Test
  public void aLanguagesChannelPlaysItsStreamCountsAViewAndGoesFullScreen() {
    liveTv();
    assertEquals(LANGUAGES, names("rvTvLanguage"));
    tap("rvTvLanguage", "English");
    app.await(ChannelListActivity.class, 5000);
    app.run(1500);
    assertEquals(List.of("Metro Morning Report", "Capital Business Hour"), names("rvChannelList"));
    // Read before watching, so the check below expects a rise of exactly one whatever earlier
    // tests counted for channel 201.
    int views = store.tvViews("201");
    Player player = watch("Metro Morning Report");
    // The player's current item must be the channel's HLS playlist, whose name ends in the channel
    // id 201.
    assertTrue(player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/tv/live/201.m3u8"));
    assertEquals(Player.STATE_READY, player.getPlaybackState());
    assertEquals(views + 1, store.tvViews("201"));
    app.click("exo_fullscreen_button");
    assertFullScreen(true, player);
    app.click("exo_normal_button");
    assertFullScreen(false, player);
  }

  @Test
  public void aPullReloadsTheLanguagesAndAChannelList() throws Exception {
    liveTv();
    pullAndAssert(LANGUAGES, "rvTvLanguage");
    tap("rvTvLanguage", "Hindi");
    app.await(ChannelListActivity.class, 5000);
    app.run(1500);
    pullAndAssert(List.of("Desh Darpan Live", "Samachar Sabha 24", "Kisan Khabar"), "rvChannelList");
  }

  @Test
  public void aServerErrorForTheLanguagesLeavesLiveTvUpAndAPullLoadsThem() throws Exception {
    // The languages endpoint answers 500 while Live TV first loads, and the entry is removed in
    // finally so the pull below gets a good answer.
    AppDriver.server().broken.put("tv/languages", 500);
    try {
      liveTv();
    } finally {
      AppDriver.server().broken.remove("tv/languages");
    }
    pullAndAssert(LANGUAGES, "rvTvLanguage");
  }

  @Test
  public void aPullAnsweredWithAnErrorEmptiesTheChannelList() throws Exception {
    liveTv();
    tap("rvTvLanguage", "Hindi");
    app.await(ChannelListActivity.class, 5000);
    app.run(1500);
    AppDriver.server().broken.put("tv/channels", 500);
    try {
      // With the channels endpoint broken, the pull must still stop spinning and leave zero rows.
      pullAndAssert(List.of(), "rvChannelList");
    } finally {
      AppDriver.server().broken.remove("tv/channels");
    }
    // After the error the no-data text is shown in place of the empty list.
    assertEquals(View.VISIBLE, app.view("txtNoData").getVisibility());
  }

  @Test
  public void aReturnFromAChannelListShowsOneLiveTvTab() {
    liveTv();
    tap("rvTvLanguage", "English");
    app.await(ChannelListActivity.class, 5000);
    app.back().await(MainActivity.class, 5000);
    app.run(500);
    // frame holds the tab content, so one child means the return did not stack a second Live TV
    // tab on the first.
    assertEquals(1, ((ViewGroup) app.view("frame")).getChildCount());
  }

  @Test
  public void aBrokenStreamClosesThePlayerAndCountsNothing() {
    // Channel 999 is given a stream address whose playback is expected to fail; the screen must
    // fall back to MainActivity without counting a view.
    String noChannel = System.getProperty("khabriya.server") + "tv/live/999.m3u8";
    liveTv().start(new Intent(app.current(), TvStreamingNewActivity.class)
        .putExtra("url", noChannel).putExtra("channel_id", "999"));
    app.await(MainActivity.class, 10000);
    assertEquals(0, store.tvViews("999"));
  }

  @Test
  public void aDoubleTapTogglesFullScreenAndATapPausesOrPlays() {
    liveTv();
    tap("rvTvLanguage", "Hindi");
    app.await(ChannelListActivity.class, 5000);
    app.run(1500);
    Player player = watch("Kisan Khabar");
    // A tap count of 2 makes a double tap, which switches to the landscape player view.
    Screen.tap(app.view("playerView"), 2);
    app.run(500);
    assertFullScreen(true, player);
    assertTrue(player.getPlayWhenReady()); // a double tap neither pauses nor plays
    Screen.tap(app.view("playerViewLandscape"), 2);
    app.run(500);
    assertFullScreen(false, player);
    // The current play state is read rather than assumed, so the two single taps below are checked
    // as a toggle and its undo.
    boolean playing = player.getPlayWhenReady();
    Screen.tap(app.view("playerView"), 1);
    app.run(500);
    assertEquals(!playing, player.getPlayWhenReady());
    Screen.tap(app.view("playerView"), 1);
    app.run(500);
    assertEquals(playing, player.getPlayWhenReady());
  }

  private AppDriver liveTv() {
    app = AppDriver.launch();
    app.await(MainActivity.class, 10000);
    // Opens Live TV through its inactive tab button and leaves time for the language list to load.
    return app.click("llLiveTvInactive").run(1500);
  }

  /** Taps the channel on ChannelListActivity; the player it opens, once the stream is ready. */
  private Player watch(String channel) {
    tap("rvChannelList", channel);
    app.await(TvStreamingNewActivity.class, 5000);
    app.run(3000);
    // The custom controller must be visible before the portrait player is handed back.
    assertEquals(View.VISIBLE, app.view("customCuntrollerID").getVisibility());
    return ((PlayerView) app.view("playerView")).getPlayer();
  }

  private void assertFullScreen(boolean full, Player player) {
    // In full screen the landscape PlayerView must be shown and the portrait one gone, and the
    // reverse in normal screen; the same Player instance must move between the two views rather
    // than a new one being made.
    PlayerView shown = (PlayerView) app.view(full ? "playerViewLandscape" : "playerView");
    assertEquals(View.VISIBLE, shown.getVisibility());
    assertEquals(View.GONE, app.view(full ? "playerView" : "playerViewLandscape").getVisibility());
    assertSame(player, shown.getPlayer());
    assertEquals(View.VISIBLE, app.view(full ? "flFullScreen" : "flNormalScreen").getVisibility());
    // Full screen must also request landscape orientation, and normal screen portrait.
    assertEquals(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
        app.current().getRequestedOrientation());
  }

  /** Pulls the list down: it stops spinning once the same rows came again. */
  private void pullAndAssert(List<String> names, String listId) throws Exception {
    // The list's parent is cast to SwipeRefreshLayout, so the list must sit directly inside one.
    SwipeRefreshLayout pulled = (SwipeRefreshLayout) Screen.shown(app, listId).getParent();
    Screen.pull(pulled);
    app.run(1500);
    // A refresh that never completes would leave the spinner on and fail here.
    assertFalse(pulled.isRefreshing());
    assertEquals(names, names(listId));
  }

  private List<String> names(String listId) {
    RecyclerView list = (RecyclerView) Screen.shown(app, listId);
    List<String> names = new ArrayList<>();
    // A RecyclerView's children are only the rows laid out now, so a long list gives just the part
    // on screen.
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
    }
    return names;
  }

  private void tap(String listId, String name) {
    RecyclerView list = (RecyclerView) Screen.shown(app, listId);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString().equals(name)) {
        list.getChildAt(i).performClick();
        app.run(500);
        return;
      }
    }
    // Listing the rows that were found makes a wrong name or an unloaded list plain in the
    // failure.
    throw new AssertionError("no row " + name + " in " + names(listId));
  }
}

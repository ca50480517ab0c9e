/*
 * Opens a user's videos from a profile grid in SingleVideoPlayList and acts on the page the player
 * shows. For another user's video the test plays it, likes it, reports it, copies its link and
 * shares it; for the owner it edits one video and deletes another through the owner's menu. The
 * helpers find the current page inside the ViewPager2 and click within it, then run the main loop
 * so server replies arrive. Data is set up on the server first, and the checks read the server's
 * store to confirm each action reached it.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.EditVideoScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.SingleVideoPlayList;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A user's videos from a profile grid in SingleVideoPlayList; the owner edits and deletes. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = ProfileTest.PHONE)
public class UserVideosTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  /** The page the player shows. */
  private static View page(AppDriver app) {
    // ViewPager2 keeps its pages in an inner RecyclerView, its first child; the holder for the
    // current item is the page on screen.
    ViewPager2 pager = (ViewPager2) app.view("recylerview");
    RecyclerView pages = (RecyclerView) pager.getChildAt(0);
    return pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
  }

  /**
   * Returns the driver after a 1.5 second run, so a call can chain straight into await.
   */
  private static AppDriver onPage(AppDriver app, int id) {
    page(app).findViewById(id).performClick();
    return app.run(1500);
  }

  private static String pageText(AppDriver app, int id) {
    return ((TextView) page(app).findViewById(id)).getText().toString();
  }

  /**
   * Selecting a tab changes which grid is filled; the run lets that tab's list load before its
   * adapter is read.
   */
  private static RecyclerView.Adapter<?> tab(AppDriver app, int position, String grid) {
    ((TabLayout) app.view("videoTabs")).getTabAt(position).select();
    app.run(1500);
    return ((RecyclerView) app.view(grid)).getAdapter();
  }

  /** The owner's menu on the player: Edit or Delete. */
  private static AppDriver menu(AppDriver app, int item) {
    // The menu opens as a dialog, and the item is looked up inside the latest dialog shown, so the
    // item id must belong to that dialog's layout.
    app.click("iv_more");
    ShadowDialog.getLatestDialog().findViewById(item).performClick();
    return app.run(1500);
  }

  @Test
  public void anotherUsersVideoPlaysFromTheGridWithLikeReportAndShare() throws Exception {
    String owner = ProfileTest.user("9100002201", "Gita Menon");
    for (int i = 0; i < 3; i++) {
      AppDriver.postVideo(owner, "gita-" + i, "Politics", true);
    }
    // The store lists this user's videos oldest first, so index 1 is "gita-1", the middle of
    // three; it also sits at grid position 1, which is tapped below.
    List<stubserver.Store.Video> videos = AppDriver.server().store.videosOf(ProfileTest.id("9100002201"));
    int liked = videos.get(1).id;
    String code = videos.get(1).code;
    String other = ProfileTest.user("9100002202", "Hari Prasad");
    // A like from a second user is placed through the API before the app opens, so the page starts
    // at 1 and the app's own like brings the server's count to 2.
    RetrofitClient.instance_VERSION.likePost(RetrofitClient.VIDEOS_CURRENT_API_VERSION, other, "" + liked, "1").execute();
    ProfileTest.user("9100002203", "Uma Reddy");
    AppDriver app = ProfileTest.fromFeed();
    ProfileTest.tap(app, (RecyclerView) app.view("recyclerViewProfile"), 1).await(SingleVideoPlayList.class, 3000);
    app.run(1500);
    assertEquals("gita-1", pageText(app, R.id.tvDescription));
    assertTrue(((PlayerView) page(app).findViewById(R.id.playerView)).getPlayer().getPlayWhenReady());
    assertEquals("1", pageText(app, R.id.tv_totalLike));
    // The owner's menu button is hidden because the viewer is not the owner.
    assertEquals(View.GONE, app.view("iv_more").getVisibility());

    onPage(app, R.id.iv_unlike);
    assertEquals(2, AppDriver.server().store.likes(liked));
    assertEquals("2", app.text("tv_totalLike"));
    // After the like, the count on screen follows the server's 2, and the filled like icon is
    // shown.
    assertEquals(View.VISIBLE, page(app).findViewById(R.id.like).getVisibility());

    onPage(app, R.id.ivMore);
    app.click("tv_report").run(1500);
    // Tapping the first reason row files the report; its reason is read back from the store.
    ProfileTest.tap(app, (RecyclerView) app.view("rv_Reason"), 0);
    assertEquals("Spam or misleading", AppDriver.server().store.reports(liked).get(0).reason());
    app.click("tv_copyLink");
    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
    assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/video/" + code));
    app.click("tv_shareTo");
    onPage(app, R.id.ivShare);
    // The last two recorded intents are the share text sent from the menu, then the page's own
    // share button aimed at one package.
    List<Intent> sent = app.outside();
    assertTrue(sent.get(sent.size() - 2).getStringExtra(Intent.EXTRA_TEXT).endsWith("/video/" + code));
    assertEquals("com.whatsapp", sent.get(sent.size() - 1).getPackage());

    // Tapping the author's picture on the page opens that user's profile.
    onPage(app, R.id.ivUserImage).await(ActivityOtherUserProfile.class, 3000);
    assertEquals("Gita Menon", app.text("tvUserName"));
    app.close();
  }

  @Test
  @SuppressWarnings("unchecked")
  public void theOwnerEditsOneVideoAndDeletesAnother() throws Exception {
    String owner = ProfileTest.user("9100002211", "Zoya Ansari");
    AppDriver.postVideo(owner, "zoya-0", "Sports", true);
    AppDriver.postVideo(owner, "zoya-1", "Sports", true);
    List<stubserver.Store.Video> videos = AppDriver.server().store.videosOf(ProfileTest.id("9100002211"));
    MySharedPreferences.getInstance(ctx).saveLanguageSelect("Hindi"); // as EditProfile keeps the profile's language
    AppDriver app = ProfileTest.ownProfile();
    // Position 0 of the owner's grid holds the newer video, "zoya-1", which is videos.get(1) in
    // the store's oldest-first list; that is the one checked after the edit.
    ProfileTest.tap(app, (RecyclerView) app.view("rvMyVideos"), 0).await(SingleVideoPlayList.class, 3000);
    assertEquals("zoya-1", pageText(app, R.id.tvDescription));
    menu(app, R.id.txtEdit).await(EditVideoScreen.class, 3000);
    app.run(1000);
    assertEquals("zoya-1", app.text("tv_writeTitle"));
    Spinner language = (Spinner) app.view("spinner_language");
    assertEquals("Hindi", language.getSelectedItem());
    app.type("tv_writeTitle", "zoya-1 edited");
    // The language is chosen by the adapter position of "Punjabi"; the short run lets the
    // spinner's listener record it before saving.
    language.setSelection(((ArrayAdapter<String>) language.getAdapter()).getPosition("Punjabi"));
    app.run(500);
    app.click("save_draft_btn").run(1500);
    stubserver.Store.Video edited = AppDriver.server().store.video(videos.get(1).id);
    assertEquals("zoya-1 edited", edited.title);
    assertEquals("Punjabi", edited.language);
    // Saving as a draft stores the changes with the video unpublished.
    assertFalse(edited.published);
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // The dialog after saving is an AppCompat dialog, so it is taken from ShadowDialog rather than
    // ShadowAlertDialog; its negative button returns to Main.
    app.await(MainActivity.class, 3000);

    app.click("iv_profile").await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    RecyclerView grid = (RecyclerView) app.view("rvMyVideos");
    // Only one of the two videos is left in the grid; the draft shows under the saved tab, as the
    // last checks confirm.
    assertEquals(1, grid.getAdapter().getItemCount());
    ProfileTest.tap(app, grid, 0).await(SingleVideoPlayList.class, 3000);
    assertEquals("zoya-0", pageText(app, R.id.tvDescription));
    menu(app, R.id.txtDelete);
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // Deleting asks first in a platform AlertDialog; its positive button deletes the video and
    // returns to the profile.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.await(ActivityOtherUserProfile.class, 3000);
    assertNull(AppDriver.server().store.video(videos.get(0).id));
    // Tab 1 is selected before tab 0, so the second select is a real change of tab rather than a
    // reselect of the tab already chosen.
    assertEquals(1, tab(app, 1, "rvSavedVideos").getItemCount());
    assertEquals(0, tab(app, 0, "rvMyVideos").getItemCount());
    app.close();
  }
}

/*
 * Tests how the app handles tapped push notifications. Each test builds an additionalData JSON
 * payload, hands it to iZooto.openNotification through open(), waits for the screen the payload's
 * type should reach, then checks what that screen shows or plays. A video payload is backed by a
 * video posted to the server store first, so its code exists there. Tv and news payloads carry a
 * URL that the screen must load unchanged. A payload that is not JSON, or has no type, must land
 * on MainActivity, and a video that cannot be fetched must end in a "Failed" toast.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import com.dalvatix.khabriya.activity.DetailActivity;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.NotiFicationVideoPlay;
import com.dalvatix.khabriya.activity.TvStreamingNewActivity;
import com.dalvatix.khabriya.models.LoginResponse;
import com.dalvatix.khabriya.network.EnvironmentConfig;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.izooto.iZooto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** An opened push notification reaches the screen its type names. */
@RunWith(AppTestRunner.class)
public class NotificationTest {
  @Test
  public void openedVideoNotificationPlaysAndSharesThatVideo() throws Exception {
    LoginResponse author = AppDriver.signIn("+919800027001");
    AppDriver.postVideo("Bearer " + author.getToken(), "Bridge reopens after repairs", "Politics", true);
    // The author has posted exactly one video, so index 0 is the one whose code the notification
    // names.
    String code = AppDriver.server().store.videosOf(author.getData().getId()).get(0).code;
    AppDriver app = AppDriver.launchToMain();

    open(app, "{\"type\":\"video\",\"code\":\"" + code + "\"}", NotiFicationVideoPlay.class);
    // Runs the looper for 1.5 s so the video fetch is answered and the player is prepared before
    // its fields are read.
    app.run(1500);
    assertEquals("Bridge reopens after repairs description", app.text("tvDescription"));
    assertEquals(View.GONE, app.view("noti_Progress").getVisibility());
    // The player must stream the file named by the code under MEDIA_URL; for example, code abc
    // gives MEDIA_URL + "videos/abc.mp4".
    assertEquals(RetrofitClient.MEDIA_URL + "videos/" + code + ".mp4", playing(app, "notiPlayer"));
    assertTrue(((PlayerView) app.view("notiPlayer")).getPlayer().getPlayWhenReady());

    app.click("ivShare");
    // The share intent is the most recent one the app sent outside itself, so it is taken from the
    // end of the recorded list.
    Intent share = app.outside().get(app.outside().size() - 1);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/video/" + code));
    app.close();
  }

  @Test
  public void openedNotificationsRouteByType() {
    AppDriver app = AppDriver.launchToMain();

    String stream = EnvironmentConfig.getBaseUrl() + "tv/live/101.m3u8";
    // The view count is read before opening, so the later check can show that a stream opened from
    // a notification adds no TV view.
    int views = AppDriver.server().store.tvViews("101");
    Activity tv = open(app, "{\"type\":\"tv\",\"url\":\"" + stream + "\"}", TvStreamingNewActivity.class);
    assertTrue(tv.getIntent().hasExtra("Notification"));
    assertEquals(stream, playing(app, "playerView"));
    app.run(1000);
    assertEquals(views, AppDriver.server().store.tvViews("101"));

    // An empty additionalData, with no type, must land on MainActivity.
    open(app, "{}", MainActivity.class);

    String page = EnvironmentConfig.getBaseUrl() + "news/articles?page=1";
    Activity detail = open(app, "{\"type\":\"news\",\"url\":\"" + page + "\",\"id\":\"7\"}", DetailActivity.class);
    assertEquals("7", detail.getIntent().getStringExtra("id"));
    assertEquals(page, shadowOf((WebView) app.view("webView")).getLastLoadedUrl());

    // A payload that is not JSON at all must not crash the app, and must leave it on MainActivity.
    iZooto.openNotification("not json");
    app.await(MainActivity.class, 10000);

    // A code with no video on the server still opens the video screen, but ends with a Failed
    // toast.
    open(app, "{\"type\":\"video\",\"code\":\"nosuchcode\"}", NotiFicationVideoPlay.class);
    app.run(1500);
    assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    app.close();
  }

  @Test
  public void aVideoThatCannotBeFetchedStopsTheSpinnerAndSaysSo() {
    AppDriver app = AppDriver.launchToMain();
    String path = "api/" + RetrofitClient.VIDEOS_CURRENT_API_VERSION + "/videos/code/lost";
    // Registering the path in broken makes the server fail this fetch, and the finally removes the
    // entry even if open() times out.
    AppDriver.server().broken.put(path, 0);
    try {
      open(app, "{\"type\":\"video\",\"code\":\"lost\"}", NotiFicationVideoPlay.class);
      app.run(1500);
    } finally {
      AppDriver.server().broken.remove(path);
    }
    // Even after a failed fetch, the spinner must end up hidden rather than left spinning.
    assertEquals(View.GONE, app.view("noti_Progress").getVisibility());
    assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    app.close();
  }

  /** The push service delivers a tapped notification with this additionalData. */
  private static <T extends Activity> T open(AppDriver app, String additionalData, Class<T> screen) {
    // Wraps the payload as the additionalData field, so "{}" becomes {"additionalData":{}}.
    iZooto.openNotification("{\"additionalData\":" + additionalData + "}");
    // Waits up to 10 s for the expected activity and returns it as that type.
    return app.await(screen, 10000);
  }

  private static String playing(AppDriver app, String playerView) {
    // The cast assumes that the id names a PlayerView whose player already has a current media
    // item; otherwise this line throws.
    Player player = ((PlayerView) app.view(playerView)).getPlayer();
    return player.getCurrentMediaItem().playbackProperties.uri.toString();
  }
}

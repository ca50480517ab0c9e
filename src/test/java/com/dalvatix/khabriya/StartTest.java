/*
 * Checks the app's start in three ways. A first launch fetches the config, fills RetrofitClient's
 * static fields and both preference stores, and lands on language selection. Later launches route
 * from Splash by the stored language and location answer. A config call that fails changes none of
 * the earlier values. The tests share process-wide state in RetrofitClient, EnvironmentConfig and
 * a system property, so the failing-call test puts all of it back in a finally block.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import com.dalvatix.khabriya.activity.LocationScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.SelectLangActivity;
import com.dalvatix.khabriya.network.EnvironmentConfig;
import com.dalvatix.khabriya.network.LocalEnvironment;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.dalvatix.khabriya.utils.SharedPrefranceHelper;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start fetches the config and Splash routes to language, location or Main. */
@RunWith(AppTestRunner.class)
public class StartTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final SharedPrefranceHelper prefs = new SharedPrefranceHelper(ctx);

  @Test
  public void freshStartStoresTheConfigAndAsksForLanguage() {
    AppDriver app = AppDriver.launch();
    app.await(SelectLangActivity.class, 10000);
    // Reaching the language screen does not mean the work started at launch is done; the extra run
    // lets queued replies finish before the stored values are read.
    app.run(1000);
    // The playing and media URLs are expected to be the active base URL plus "media/", so the
    // check follows whichever environment is set rather than a fixed host.
    String media = EnvironmentConfig.getBaseUrl() + "media/";
    assertEquals("v1", RetrofitClient.VIDEOS_CURRENT_API_VERSION);
    assertEquals(media, RetrofitClient.VIDEOS_PLAYING_URL);
    assertEquals(media, RetrofitClient.MEDIA_URL);
    assertEquals(6, RetrofitClient.REASON.size());
    assertEquals("Fake news", RetrofitClient.REASON.get(1));
    MySharedPreferences mine = MySharedPreferences.getInstance(ctx);
    assertEquals(Arrays.asList("English", "Hindi", "Punjabi", "Odia", "Gujarati", "Bengali"), mine.getLanguage());
    assertEquals(Arrays.asList("Politics", "Sports", "Business", "Entertainment", "Technology", "Jobs"),
        mine.getCategory());
    assertEquals("v1", prefs.getValue(SharedPrefranceHelper.version));
    assertEquals(media, prefs.getValue(SharedPrefranceHelper.videoAndPicUrl));
    assertEquals(media, prefs.getValue(SharedPrefranceHelper.media_url));
    assertEquals("100", prefs.getValue(SharedPrefranceHelper.points_threshold));
    assertEquals("videos", prefs.getValue(SharedPrefranceHelper.thumbnail_url));
    app.close();
  }

  @Test
  public void splashRoutesByStoredLanguageAndLocation() {
    // With a language stored and no location answer yet, Splash goes to the location screen; an
    // answer of "no" sends it there as well.
    prefs.setValue(SharedPrefranceHelper.languageLocale, "en");
    start(LocationScreen.class);
    MySharedPreferences.getInstance(ctx).put(MySharedPreferences.Key.LOCATIONALLOW, "no");
    start(LocationScreen.class);
    // the comparison ignores case
    MySharedPreferences.getInstance(ctx).put(MySharedPreferences.Key.LOCATIONALLOW, "YES");
    start(MainActivity.class);
  }

  @Test
  public void failedConfigCallLeavesTheValues() {
    AppDriver app = AppDriver.launch();
    app.await(SelectLangActivity.class, 10000);
    app.run(1000);
    // The list object itself is kept so that assertSame can show the failed call did not swap in a
    // new list.
    ArrayList<String> reasons = RetrofitClient.REASON;
    // The server's base URL comes from this property; it is saved so the finally block can restore
    // it.
    String server = System.getProperty("khabriya.server");
    try {
      // the config path answers 404 under this base
      System.setProperty("khabriya.server", server + "nowhere/");
      // Setting the environment after changing the property is what makes the changed base take
      // effect for the config call below; the finally block repeats the pair to undo it.
      EnvironmentConfig.INSTANCE.setEnvironment(LocalEnvironment.LIVE);
      // Marker values go into a static field and into preferences, so the checks can tell whether
      // the failed reply overwrote them.
      RetrofitClient.VIDEOS_PLAYING_URL = "kept/";
      prefs.setValue(SharedPrefranceHelper.points_threshold, "250");
      ((MyApp) ctx).getConfigs(ctx);
      app.run(1500);
      assertEquals("kept/", RetrofitClient.VIDEOS_PLAYING_URL);
      assertSame(reasons, RetrofitClient.REASON);
      assertEquals("250", prefs.getValue(SharedPrefranceHelper.points_threshold));
      // No toast either: the failure is expected to pass without telling the user.
      assertNull(ShadowToast.getTextOfLatestToast());
    } finally {
      System.setProperty("khabriya.server", server);
      EnvironmentConfig.INSTANCE.setEnvironment(LocalEnvironment.LIVE);
      // The URL is rebuilt from the restored base in the form a successful config call stores, as
      // the first test shows.
      RetrofitClient.VIDEOS_PLAYING_URL = EnvironmentConfig.getBaseUrl() + "media/";
      app.close();
    }
  }

  /**
   * Launches the app, waits up to ten seconds for Splash to reach the expected screen and closes
   * it, so each routing check starts from a fresh launch.
   */
  private void start(Class<? extends android.app.Activity> expected) {
    AppDriver app = AppDriver.launch();
    app.await(expected, 10000);
    app.close();
  }
}

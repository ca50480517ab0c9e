/*
 * Drives the app through Main, the login screen and settings to switch the environment from live
 * to staging, and checks that the choice is saved in preferences. It then launches again and
 * checks that both the base URL and the server's staging hit counter follow the choice. The
 * finally block closes whichever driver is current and sets the shared EnvironmentConfig singleton
 * back to LIVE, so later tests are not left on staging.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import com.dalvatix.khabriya.activity.LoginScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.SettingActivity;
import com.dalvatix.khabriya.network.EnvironmentConfig;
import com.dalvatix.khabriya.network.LocalEnvironment;
import com.dalvatix.khabriya.utils.PrefsUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The environment chosen in the settings is the one the next start talks to. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
  @Test
  public void stagingChosenInSettingsIsUsedFromTheNextStart() {
    AppDriver.pastStart();
    AppDriver app = AppDriver.launch();
    try {
      app.await(MainActivity.class, 10000);
      app.click("iv_profile");
      app.await(LoginScreen.class, 5000);
      app.click("settingsImg");
      app.await(SettingActivity.class, 5000);
      assertTrue(((RadioButton) app.view("rb_live")).isChecked());
      app.click("rb_staging");
      app.click("btn_save");
      app.await(LoginScreen.class, 5000);
      assertEquals("staging",
          new PrefsUrl(RuntimeEnvironment.getApplication()).getString("Khabriya_Env", "live"));
      app.close();

      // The counter is read before the second launch, so the last check shows new requests went to
      // staging whatever earlier tests had already counted.
      int before = AppDriver.server().stagingHits;
      app = AppDriver.launch();
      app.await(MainActivity.class, 10000);
      app.click("ivVideo");
      app.run(2000);
      assertTrue(EnvironmentConfig.getBaseUrl().endsWith("/staging/"));
      assertTrue(AppDriver.server().stagingHits > before);
    } finally {
      app.close();
      EnvironmentConfig.INSTANCE.setEnvironment(LocalEnvironment.LIVE);
    }
  }
}

/*
 * Drives LocationScreen after the language is preset to English, with DeviceGeocoder in place of
 * the platform geocoder. Allow asks for fine location; once it is granted the screen shows the
 * city the geocoder gives for the fix, stores the latitude and longitude in MySharedPreferences,
 * and swaps Allow for Next. Next stores the city and the allow flag and opens MainActivity, after
 * which a fresh launch reaches Main. The second test covers Next before any address, a denied
 * request, and a later fix with no address, which shows "India".
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import com.dalvatix.khabriya.activity.LocationScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.dalvatix.khabriya.utils.SharedPrefranceHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Allow finds the city through the location stand-in and the geocoder; Next opens Main. */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void allowedLocationShowsTheCityAndNextOpensMain() {
    AppDriver app = launchToLocation();
    // The fix is set before Allow, unlike the second test, where the screen has no last known fix
    // and must ask for updates.
    app.locate(30.9010, 75.8573, "Ludhiana", null);
    app.click("btn_Allow");
    assertAskedForLocation(app);
    app.answerPermissions(true);
    assertEquals("Ludhiana", app.text("tv_actLocation"));
    assertEquals(View.VISIBLE, app.view("btn_Next").getVisibility());
    assertEquals(View.GONE, app.view("btn_Allow").getVisibility());
    MySharedPreferences mine = MySharedPreferences.getInstance(ctx);
    // Stored from the double, 30.9010 reads back as "30.901", with the trailing zero dropped.
    assertEquals("30.901", mine.getLat());
    assertEquals("75.8573", mine.getLong());
    app.click("btn_Next");
    app.await(MainActivity.class, 10000);
    assertEquals("Ludhiana", mine.getCity());
    assertEquals("yes", mine.getString(MySharedPreferences.Key.LOCATIONALLOW));
    app.close();

    // With the city and allow flag stored, a new launch must reach Main.
    AppDriver.launch().await(MainActivity.class, 10000);
  }

  @Test
  public void withoutAnAddressNextAsksForLocationAndAFreshFixFallsBackToIndia() {
    AppDriver app = launchToLocation();
    app.click("btn_Next");
    assertTrue(app.current() instanceof LocationScreen);
    // Next with no address puts an error on the city text and keeps this screen up.
    assertEquals(ctx.getString(R.string.please_allow_location),
        ((TextView) app.view("tv_actLocation")).getError().toString());

    app.click("btn_Allow");
    assertAskedForLocation(app);
    app.answerPermissions(false);
    // A denied request is reported with a toast.
    assertEquals(ctx.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());

    // no last known fix: the screen asks for updates and the device then finds one, with no address
    shadowOf((LocationManager) app.current().getSystemService(Context.LOCATION_SERVICE))
        .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    app.click("btn_Allow");
    app.answerPermissions(true);
    app.locate(20.2961, 85.8245, null, null);
    // With no address from the geocoder the city falls back to India, yet the new latitude is
    // still stored.
    assertEquals("India", app.text("tv_actLocation"));
    assertEquals("20.2961", MySharedPreferences.getInstance(ctx).getLat());
    app.close();
  }

  private AppDriver launchToLocation() {
    // English is stored first, so the launch passes the language choice and opens LocationScreen.
    new SharedPrefranceHelper(ctx).setValue(SharedPrefranceHelper.languageLocale, "en");
    AppDriver app = AppDriver.launch();
    app.await(LocationScreen.class, 10000);
    return app;
  }

  private static void assertAskedForLocation(AppDriver app) {
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[0]);
  }
}

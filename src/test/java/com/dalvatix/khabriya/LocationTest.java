package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import com.dalvatix.khabriya.activity.LocationScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.dalvatix.khabriya.utils.SharedPrefranceHelper;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Job 3: Allow finds the city through the location stand-in and the geocoder; Next opens Main. */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void allowedLocationShowsTheCityAndNextOpensMain() {
    Address address = new Address(Locale.ENGLISH);
    address.setLocality("Ludhiana");
    geocoderFinds(Collections.singletonList(address));
    AppDriver app = launchToLocation();
    device(app).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.9010, 75.8573));
    app.click("btn_Allow");
    answerPermission(app, true);
    assertEquals("Ludhiana", app.text("tv_actLocation"));
    assertEquals(View.VISIBLE, app.view("btn_Next").getVisibility());
    assertEquals(View.GONE, app.view("btn_Allow").getVisibility());
    MySharedPreferences mine = MySharedPreferences.getInstance(ctx);
    assertEquals("30.901", mine.getLat());
    assertEquals("75.8573", mine.getLong());
    app.click("btn_Next");
    app.await(MainActivity.class, 10000);
    assertEquals("Ludhiana", mine.getCity());
    assertEquals("yes", mine.getString(MySharedPreferences.Key.LOCATIONALLOW));
    app.close();

    AppDriver.launch().await(MainActivity.class, 10000);
  }

  @Test
  public void withoutAnAddressNextAsksForLocationAndAFreshFixFallsBackToIndia() {
    geocoderFinds(Collections.emptyList());
    AppDriver app = launchToLocation();
    app.click("btn_Next");
    assertTrue(app.current() instanceof LocationScreen);
    assertEquals(ctx.getString(R.string.please_allow_location),
        ((TextView) app.view("tv_actLocation")).getError().toString());

    app.click("btn_Allow");
    answerPermission(app, false);
    assertEquals(ctx.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());

    // no last known fix: the screen asks for updates and the device then finds one
    device(app).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    app.click("btn_Allow");
    answerPermission(app, true);
    device(app).simulateLocation(fix(20.2961, 85.8245));
    app.run(1000);
    assertEquals("India", app.text("tv_actLocation"));
    assertEquals("20.2961", MySharedPreferences.getInstance(ctx).getLat());
    app.close();
  }

  private AppDriver launchToLocation() {
    new SharedPrefranceHelper(ctx).setValue(SharedPrefranceHelper.languageLocale, "en");
    AppDriver app = AppDriver.launch();
    app.await(LocationScreen.class, 10000);
    return app;
  }

  /** The device's location service as the screen sees it. */
  private static ShadowLocationManager device(AppDriver app) {
    return shadowOf((LocationManager) app.current().getSystemService(Context.LOCATION_SERVICE));
  }

  /** The user answers the system's permission dialog. */
  private void answerPermission(AppDriver app, boolean grant) {
    Activity screen = app.current();
    ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
    if (grant) {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
    }
    screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    app.run(1000);
  }

  private static void geocoderFinds(List<Address> addresses) {
    DeviceGeocoder.found = addresses;
  }

  private static Location fix(double lat, double lng) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);
    location.setTime(System.currentTimeMillis());
    return location;
  }
}

/*
 * Drives EditProfile, reached from a signed-in Main through the user's own profile, with
 * DeviceGeocoder installed as the Geocoder shadow. The tests cover taking or picking an avatar and
 * uploading it, and filling the location from a fix. They also check the order in which fields are
 * validated on save and on back, and that upload, update or save failures end their spinners with
 * a toast. Failures are brought about by an expired token, the stub server's broken map,
 * AppDriver.offline, or a proxy swapped into RetrofitClient.instance_VERSION. Each is undone
 * afterwards, and the swaps inside a try are undone in finally, so later tests meet a working
 * server.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.EditProfile;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.network.ApiInterface;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.dalvatix.khabriya.utils.SharedPrefranceHelper;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class EditProfileTest {
  @Test
  public void newPhotoTheCityAndSave() throws Exception {
    // These permissions cover the location icon, the take-photo option and the gallery read.
    grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    // Registers an activity with an image-capture filter in the default category, so the
    // take-photo intent resolves to a handler.
    ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
    IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
    capture.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(ctx().getPackageManager()).addActivityIfNotPresent(camera);
    shadowOf(ctx().getPackageManager()).addIntentFilterForActivity(camera, capture);
    AppDriver.signIn("9000000201");
    AppDriver app = openEditProfile();

    choose(app, 0);
    // The last outgoing intent is the capture request. The test writes the photo to its
    // EXTRA_OUTPUT uri and then answers with no data, because the image is already at that uri.
    Intent shot = app.outside().get(app.outside().size() - 1);
    try (OutputStream os = ctx().getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
      photo(os);
    }
    app.answer(Activity.RESULT_OK, null);
    Store.User u = AppDriver.server().store.userByPhone("9000000201");
    app.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    assertEquals("Photo uploaded successfully", ShadowToast.getTextOfLatestToast());
    // The file the server stored is 200 x 200, although the photo was 300 x 200.
    BufferedImage stored = ImageIO.read(AppDriver.server().mediaDir.resolve(u.avatar).toFile());
    assertEquals(200, stored.getWidth());
    assertEquals(200, stored.getHeight());

    app.click("iv_location");
    // A fix at 26.9, 75.8 that resolves to a city and a postal code.
    app.locate(26.9, 75.8, "Jaipur", "302001");
    assertEquals("Jaipur", app.text("etLocation"));
    app.type("etName", "Asha Verma").type("etLastName", "asha").type("et_about", "Reporter");
    app.click("btn_profile_continue").await(MainActivity.class, 5000);
    // The fields saved on the server, joined with "|" so they are checked in one assertion.
    assertEquals("Asha Verma|asha|Jaipur|302001|Reporter",
        String.join("|", u.displayName, u.userName, u.location, u.postalCode, u.about));

    app.click("iv_profile").await(ActivityOtherUserProfile.class, 3000);
    // Waits until the profile's avatar has loaded as a bitmap.
    app.until(() -> ((ImageView) app.view("iv_user")).getDrawable() instanceof BitmapDrawable, 10000);
    app.close();
  }

  @Test
  public void saveAndBackNeedTheDetails() throws Exception {
    AppDriver.signIn("9000000202");
    AppDriver app = openEditProfile();
    // Each step fills one field and expects the toast for the next missing one, which fixes the
    // order of checks: display name (a blank counts as missing), user name, location, about, then
    // email format.
    String[][] steps = {
        {"etName", " ", "Enter your display name"},
        {"etName", "Ravi", "Enter a user name"},
        {"etLastName", "ravi", "Enter your location"},
        {"etLocation", "Agra", "Write something about yourself"},
        {"etEmail", "ravi@", "Enter a valid email address"},
    };
    for (String[] s : steps) {
      app.type(s[0], s[1]).click("btn_profile_continue");
      assertEquals(s[2], ShadowToast.getTextOfLatestToast());
      assertTrue(app.current() instanceof EditProfile);
    }
    // None of the refused saves reached the server: the display name is still empty.
    assertEquals("", AppDriver.server().store.userByPhone("9000000202").displayName);

    // Back with an empty name stays on the screen with a message; once a name is typed, back leads
    // to the profile.
    app.type("etName", "").back();
    assertTrue(app.current() instanceof EditProfile);
    assertTrue(shown(app.current(), "Please enter your display name and email."));
    app.type("etName", "Ravi").back();
    app.await(ActivityOtherUserProfile.class, 3000);
    app.close();
  }

  @Test
  public void locationNeedsThePermissionAndTakesAnyAddress() throws Exception {
    AppDriver.signIn("9000000203");
    // A saved city fills the location field when the screen opens.
    MySharedPreferences.getInstance(ctx()).saveCity("Pune");
    AppDriver app = openEditProfile();
    assertEquals("Pune", app.text("etLocation"));
    app.click("iv_location");
    // Without the location permission, the fix changes nothing and Pune stays.
    app.locate(26.9, 75.8, "Jaipur", null);
    assertEquals("Pune", app.text("etLocation"));

    grant(Manifest.permission.ACCESS_FINE_LOCATION);
    app.click("iv_location");
    // With the permission, the new city replaces the saved one.
    app.locate(26.9, 75.8, "Kota", null);
    assertEquals("Kota", app.text("etLocation"));
    app.type("etName", "Meera").type("etLastName", "meera").type("et_about", "Hi");
    app.click("btn_profile_continue").await(MainActivity.class, 5000);
    Store.User u = AppDriver.server().store.userByPhone("9000000203");
    // With no postal code in the address, the saved postal code is empty and the country code is
    // IN.
    assertEquals("Kota||IN", u.location + "|" + u.postalCode + "|" + u.countryCode);
    app.close();
  }

  @Test
  public void refusedAvatarIsNotKept() throws Exception {
    grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    AppDriver.signIn("9000000204");
    AppDriver app = openEditProfile();
    // The avatar held in preferences before the attempt, compared again at the end.
    String before = new SharedPrefranceHelper(ctx()).getValue(SharedPrefranceHelper.avatar);
    ApiInterface api = RetrofitClient.instance_VERSION;
    // the server refuses the update: it is asked for a file it never stored
    RetrofitClient.instance_VERSION = (ApiInterface) Proxy.newProxyInstance(ApiInterface.class.getClassLoader(),
        new Class<?>[] {ApiInterface.class}, (p, m, a) -> {
          if (m.getName().equals("picUpdate")) {
            a[2] = "never/stored.jpg";
          }
          return m.invoke(api, a);
        });
    try {
      assertEquals("Something went wrong. Please try again.", failedPick(app));
    } finally {
      RetrofitClient.instance_VERSION = api;
    }
    // The refused update leaves both the preferences and the server's record unchanged.
    assertEquals(before, new SharedPrefranceHelper(ctx()).getValue(SharedPrefranceHelper.avatar));
    assertEquals("", AppDriver.server().store.userByPhone("9000000204").avatar);
    app.close();
  }

  @Test
  public void aFailedUploadOrSaveEndsTheSpinnerAndSaysSo() throws Exception {
    grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    AppDriver.signIn("9000000205");
    AppDriver app = openEditProfile();
    MySharedPreferences prefs = MySharedPreferences.getInstance(ctx());
    String token = prefs.getProfileToken();
    // With an expired token no upload URL is given, and the pick ends with "Upload failed".
    prefs.put(MySharedPreferences.Key.PROFILE_TOKEN, "Bearer expired"); // no upload URL
    assertEquals("Upload failed", failedPick(app));
    prefs.put(MySharedPreferences.Key.PROFILE_TOKEN, token);
    // A 503 from the storage upload gives the same message.
    AppDriver.server().broken.put("storage/upload", 503);
    try {
      assertEquals("Upload failed", failedPick(app));
    } finally {
      AppDriver.server().broken.remove("storage/upload");
    }
    // offline returns the Runnable that brings the two routes back, run in finally.
    Runnable online = AppDriver.offline("api/v1/profile/avatar", "api/v1/profile");
    try {
      assertEquals("Something went wrong. Please try again.", failedPick(app));
      // Reset so that the toast checked next comes from the save.
      ShadowToast.reset();
      app.type("etName", "Ravi").type("etLastName", "ravi").type("etLocation", "Agra").type("et_about", "Hi");
      app.click("btn_profile_continue").run(1000);
      // A failed save also hides the progress view.
      assertEquals(View.GONE, app.view("progress").getVisibility());
      assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    } finally {
      online.run();
    }
    app.close();
  }

  /** The user picks a photo from the gallery whose upload or update fails: the spinner ends; the message. */
  private static String failedPick(AppDriver app) throws Exception {
    // Reset so that the wait below only ends on a toast from this pick.
    ShadowToast.reset();
    choose(app, 1);
    File picked = new File(ctx().getCacheDir(), "picked.jpg");
    try (OutputStream os = new FileOutputStream(picked)) {
      photo(os);
    }
    // The gallery's answer is a file uri to a JPEG in the cache directory.
    app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    app.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    // The avatar spinner is hidden once the failure is reported.
    assertEquals(View.GONE, app.view("progress_image").getVisibility());
    return ShadowToast.getTextOfLatestToast();
  }

  /** A signed-in user opens the own profile from Main and taps edit. */
  static AppDriver openEditProfile() {
    AppDriver app = AppDriver.launchToMain();
    app.click("iv_profile").await(ActivityOtherUserProfile.class, 3000);
    app.run(1000);
    app.click("tv_edit").await(EditProfile.class, 3000);
    return app;
  }

  static void grant(String... permissions) {
    shadowOf(ctx()).grantPermissions(permissions);
  }

  private static Application ctx() {
    return RuntimeEnvironment.getApplication();
  }

  /** Taps the avatar and picks an option of its dialog (0 take photo, 1 gallery). */
  private static void choose(AppDriver app, int option) {
    app.click("iv_choose_image");
    ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Clicks the item with the adapter's own view for that position, as a tap on the list would.
    list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
    app.run(300);
  }

  /** A landscape photo as a camera or the gallery gives it. */
  private static void photo(OutputStream os) {
    // A 300 x 200 ARGB bitmap saved as JPEG at quality 90.
    Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
  }

  private static boolean shown(Activity a, String text) {
    ArrayList<View> found = new ArrayList<>();
    // Searches the whole window's view tree for a view showing exactly this text.
    a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    return !found.isEmpty();
  }
}

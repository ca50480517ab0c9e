/*
 * Tests sign-in by phone and OTP, and the change of number, against the server's store, which
 * keeps users by phone and the code last sent to each phone. A signed-out user on Main taps the
 * camera to reach LoginScreen. Continue opens OtpVerify, and the test reads the sent code from the
 * store, types it and submits it. A new user lands on EditProfile with a Bearer token saved and a
 * known user lands on Main, while a change of number from EditProfile keeps the same user id under
 * the new phone. Resending waits out the 61 s timer on the main looper before the link is tapped.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.ChangeNumberActivity;
import com.dalvatix.khabriya.activity.EditProfile;
import com.dalvatix.khabriya.activity.LoginScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.OtpVerify;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LoginTest {
  @Test
  public void newUserSignsInFromTheCamera() {
    // Location is granted up front so EditProfile can fill in the city from the address located
    // below.
    EditProfileTest.grant(Manifest.permission.ACCESS_FINE_LOCATION);
    AppDriver app = loginScreen();
    app.type("etMobileNo", "9000000101").click("btn_continue").await(OtpVerify.class, 3000);
    enter(app, code(app, "9000000101"));
    app.await(EditProfile.class, 5000);
    MySharedPreferences prefs = profile();
    // The saved profile id must match the server's user for this phone, which ties the stored
    // session to that account.
    assertEquals(AppDriver.server().store.userByPhone("9000000101").id, (int) prefs.getProfileData().getData().getId());
    // \w+ needs at least one word character after "Bearer ", so an empty token fails.
    assertTrue(prefs.getProfileToken().matches("Bearer \\w+"));
    assertEquals("+919000000101", app.text("etChangeNumber"));
    app.locate(26.9, 75.8, "Lucknow", "226001");
    assertEquals("Lucknow", app.text("etLocation"));
    app.close();
  }

  @Test
  public void numberMustHaveTenDigits() {
    AppDriver app = loginScreen();
    // Each case pairs an input with the error expected on the field, and the screen must stay on
    // LoginScreen both times.
    String[][] cases = {{"", "Enter your mobile number"}, {"98765", "Enter a valid 10-digit mobile number"}};
    for (String[] c : cases) {
      app.type("etMobileNo", c[0]).click("btn_continue");
      assertEquals(c[1], ((EditText) app.view("etMobileNo")).getError().toString());
      assertTrue(app.current() instanceof LoginScreen);
    }
    app.close();
  }

  @Test
  public void wrongCodeIsRefusedAndResendSignsInAKnownUser() throws Exception {
    AppDriver.signIn("9000000102");
    // Clearing the token signs the user out while the server still knows the phone, so the flow
    // below is for a known user.
    profile().saveProfileToken("");
    AppDriver app = loginScreen();
    app.type("etMobileNo", "9000000102").click("btn_continue").await(OtpVerify.class, 3000);
    app.click("btn_submit");
    assertEquals("Please enter all six digits of the code", ShadowToast.getTextOfLatestToast());
    String first = code(app, "9000000102");
    // Adds one to the real code and keeps six digits by wrapping: 123456 becomes 123457 and 999999
    // becomes 000000, so the entered code never matches.
    enter(app, String.format("%06d", (Integer.parseInt(first) + 1) % 1000000));
    assertEquals("The OTP is wrong or has expired", message(app));
    assertTrue(app.current() instanceof OtpVerify);

    // The first code is passed so that the wait ends only once a different code has been sent.
    resend(app, "9000000102", first);
    enter(app, code(app, "9000000102"));
    app.await(MainActivity.class, 5000);
    assertTrue(profile().getProfileToken().startsWith("Bearer "));
    app.close();
  }

  @Test
  public void changeNumberFromEditProfile() throws Exception {
    int id = AppDriver.signIn("9000000103").getData().getId();
    AppDriver app = EditProfileTest.openEditProfile();
    app.click("tv_change").await(ChangeNumberActivity.class, 3000);
    assertEquals("+919000000103", app.text("etOldContactNumber"));
    app.type("etChangeNumber", "9000000104").click("tv_next").await(OtpVerify.class, 3000);
    enter(app, code(app, "9000000104"));
    app.await(ActivityOtherUserProfile.class, 5000);
    assertEquals("Your number has been changed", ShadowToast.getTextOfLatestToast());
    assertEquals("+919000000104", profile().getProfileData().getData().getPhone());
    assertEquals(id, AppDriver.server().store.userByPhone("9000000104").id);
    // The old phone must no longer map to any user, so the number was moved rather than copied.
    assertNull(AppDriver.server().store.userByPhone("9000000103"));
    app.close();
  }

  @Test
  public void changeNumberRefusesATakenNumberAndAWrongCode() throws Exception {
    AppDriver.signIn("9000000105");
    // u is the server record of 9000000106, the user whose number changes below; 9000000105 is
    // there only to be a taken number.
    Store.User u = AppDriver.server().store.userByPhone(AppDriver.signIn("9000000106").getData().getPhone());
    AppDriver app = EditProfileTest.openEditProfile();
    app.click("tv_change").await(ChangeNumberActivity.class, 3000);
    // A taken number sends the screen back to EditProfile with a toast, and no code is sent.
    app.type("etChangeNumber", "9000000105").click("tv_next").await(EditProfile.class, 3000);
    assertEquals("This number is already registered", ShadowToast.getTextOfLatestToast());

    app.click("tv_change").await(ChangeNumberActivity.class, 3000);
    app.type("etChangeNumber", "9000000107").click("tv_next").await(OtpVerify.class, 3000);
    String first = code(app, "9000000107");
    enter(app, String.format("%06d", (Integer.parseInt(first) + 1) % 1000000));
    assertEquals("The OTP is wrong or has expired", message(app));
    resend(app, "9000000107", first);
    enter(app, code(app, "9000000107"));
    app.await(ActivityOtherUserProfile.class, 5000);
    assertEquals("+919000000107", u.phone);
    app.close();
  }

  /** A signed-out user on Main taps the camera. */
  static AppDriver loginScreen() {
    AppDriver app = AppDriver.launchToMain();
    app.click("ivCamera").await(LoginScreen.class, 3000);
    return app;
  }

  /** The code the stub sent by SMS, once it is sent. */
  private static String code(AppDriver app, String phone) {
    // Polls for up to 10000 until the store holds a code for this phone.
    app.until(() -> AppDriver.server().store.otp(phone) != null, 10000);
    return AppDriver.server().store.otp(phone);
  }

  private static void enter(AppDriver app, String code) {
    app.typeCode(code).click("btn_submit").run(500);
  }

  /** The minute runs out, and the resend link gets the phone a new code. */
  private static void resend(AppDriver app, String phone, String old) {
    // Advancing the main looper by 61 s runs out the minute, so the timer hides and the resend
    // link can be used.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertEquals(View.GONE, app.view("tv_timer").getVisibility());
    app.click("tvResendCode");
    // Waits until the stored code differs from the old one, which shows that a new code was sent.
    app.until(() -> !old.equals(AppDriver.server().store.otp(phone)), 10000);
  }

  /** The message of the dialog the screen shows. */
  private static String message(AppDriver app) {
    // Waits for a dialog to appear, then reads the message of the newest one.
    app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  private static MySharedPreferences profile() {
    return MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
  }
}

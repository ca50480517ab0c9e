package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.EditProfile;
import com.dalvatix.khabriya.activity.LoginScreen;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.OtpVerify;
import com.dalvatix.khabriya.activity.ReferralScreen;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

@RunWith(AppTestRunner.class)
public class ReferralTest {
  @Test
  public void aSignUpWithTheCodeCreditsTheReferrer() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    AppDriver.signIn("9000001621");
    Store.User first = AppDriver.server().store.userByPhone("9000001621");
    AppDriver app = openProfile();
    assertEquals("0", app.text("tv_rewards"));
    app.click("btn_refer").await(ReferralScreen.class, 3000);
    app.run(1000);
    assertEquals(first.referralCode, app.text("edReferralCode"));
    app.click("frameCopy");
    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(first.referralCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Code copied", ShadowToast.getTextOfLatestToast());
    app.click("tvShare");
    List<Intent> sent = app.outside();
    Intent chooser = sent.get(sent.size() - 1);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral code : " + first.referralCode));
    app.close();

    // the second user, on a phone of their own, signs in naming the first's code
    MySharedPreferences.getInstance(ctx).clear();
    AppDriver.pastStart();
    app = AppDriver.launch();
    app.await(MainActivity.class, 10000);
    app.click("ivCamera").await(LoginScreen.class, 3000);
    app.type("etMobileNo", "9000001622").type("etReferralCode", first.referralCode);
    app.click("btn_continue").await(OtpVerify.class, 3000);
    app.run(500);
    app.typeSmsCode("9000001622").click("btn_submit").await(EditProfile.class, 5000);
    assertEquals(50, first.points); // points_per_referral
    app.close();

    AppDriver.signIn("9000001621");
    app = openProfile();
    assertEquals("50", app.text("tv_rewards"));
    app.close();
  }

  /** The signed-in user opens the app and their profile. */
  static AppDriver openProfile() {
    AppDriver.pastStart();
    AppDriver app = AppDriver.launch();
    app.await(MainActivity.class, 10000);
    app.click("iv_profile").await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    return app;
  }

  /** A new user signs in naming a referral code, through the app's API client as OtpVerify calls it. */
  static void signUp(String phone, String referralCode) throws Exception {
    String v = RetrofitClient.VIDEOS_CURRENT_API_VERSION;
    RetrofitClient.instance_VERSION.sendOTP(v, phone).execute();
    int otp = Integer.parseInt(AppDriver.server().store.otp(phone));
    RetrofitClient.instance_VERSION.verifyOtp(v, phone, otp, referralCode, "dev-" + phone, "1.0", "test").execute();
  }
}

/*
 * Follows a referral from end to end. The first user's ReferralScreen shows the code held in the
 * server store, copies it to the clipboard and shares it inside a chooser intent. A second phone
 * then signs up with that code, and the first user's points and profile show the credit. The
 * second test takes the referral-code endpoint offline and checks that copy and both share buttons
 * then send nothing and leave the clipboard empty.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import com.dalvatix.khabriya.activity.EditProfile;
import com.dalvatix.khabriya.activity.OtpVerify;
import com.dalvatix.khabriya.activity.ReferralScreen;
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
    AppDriver app = ProfileTest.ownProfile();
    // A new user starts with no reward points.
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
    // The chooser is the latest intent sent outside the app, and the share intent is wrapped
    // inside it as EXTRA_INTENT.
    Intent chooser = sent.get(sent.size() - 1);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral code : " + first.referralCode));
    app.close();

    // the second user, on a phone of their own, signs in naming the first's code
    MySharedPreferences.getInstance(ctx).clear();
    // Clearing preferences before the login screen makes the second sign-up run like a fresh
    // install.
    app = LoginTest.loginScreen();
    app.type("etMobileNo", "9000001622").type("etReferralCode", first.referralCode);
    app.click("btn_continue").await(OtpVerify.class, 3000);
    app.run(500);
    app.typeSmsCode("9000001622").click("btn_submit").await(EditProfile.class, 5000);
    // The referrer's stored points must have risen by one referral's worth as soon as the OTP is
    // verified.
    assertEquals(50, first.points); // points_per_referral
    app.close();

    // Signing in as the first user again must show those 50 points on their own profile.
    AppDriver.signIn("9000001621");
    app = ProfileTest.ownProfile();
    assertEquals("50", app.text("tv_rewards"));
    app.close();
  }

  @Test
  public void withoutTheCodeNothingIsSharedOrCopied() throws Exception {
    AppDriver.signIn("9000001625");
    Runnable online = AppDriver.offline("payment/referral-code");
    try {
      AppDriver app = ProfileTest.ownProfile();
      app.click("btn_refer").await(ReferralScreen.class, 3000);
      app.run(1000);
      // Counts the intents sent so far, so any send by the three buttons would show up as a larger
      // count.
      int sent = app.outside().size();
      app.click("frameCopy").click("tvShare").click("btn_share");
      assertEquals(sent, app.outside().size());
      ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
      assertFalse(clipboard.hasPrimaryClip());
      app.close();
    } finally {
      online.run();
    }
  }

}

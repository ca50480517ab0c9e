/*
 * Walks the reward payout path. A user earns 150 points from three sign-ups with their referral
 * code, opens Avail Now, adds a bank account through a checked form, transfers the points and sees
 * the transaction. The other tests check each form error in turn, and how transfer and removal
 * react to failed and refused requests. FIELDS and GOOD are parallel arrays, used both for typing
 * into the form and for building an API body. Every dialog is answered through answer(), which
 * reads the latest AlertDialog's message before clicking a button.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.AvailNowScreen;
import com.dalvatix.khabriya.activity.CongratulationScreen;
import com.dalvatix.khabriya.activity.TransactionHistory;
import com.dalvatix.khabriya.activity.bankDetailModule.BankAlreadyAddedActivity;
import com.dalvatix.khabriya.activity.bankDetailModule.BankDetailsActivity;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

@RunWith(AppTestRunner.class)
public class WithdrawTest {
  /**
   * The order is the order in which the form checks its fields; the second test relies on it,
   * filling FIELDS[i] right after the i-th missing-field message.
   */
  private static final String[] FIELDS = {"etAccountHolderName", "etEmail", "etPhoneNumber",
      "etEnterAccountNumber", "etReenterAccountNumber", "etIFSC", "etLocation", "etCity", "etPinCode"};
  /**
   * Each index matches FIELDS; index 4 repeats index 3 so the two account numbers agree, and index
   * 5 is the IFSC code the first test swaps for a shorter one.
   */
  private static final String[] GOOD = {"Asha Verma", "asha@example.com", "9876543210",
      "123456786789", "123456786789", "SBIN0001234", "12 MI Road", "Jaipur", "302001"};

  @Test
  public void addABankAccountTransferAndSeeTheTransaction() throws Exception {
    AppDriver app = availNow("9000001631");
    Store.User me = AppDriver.server().store.userByPhone("9000001631");
    app.click("btn_bank").await(BankDetailsActivity.class, 3000);
    Spinner states = (Spinner) app.view("spinner_state");
    assertEquals(13, states.getCount()); // the states of assets/cities.json, once each, sorted
    assertEquals("Bihar", states.getItemAtPosition(0));
    // Position 8 of the sorted list is the state the store later holds as "Rajasthan".
    chooseState(app, 8);
    fill(app, GOOD);
    // The wrong code is one digit short. The mismatch is tried next with the IFSC put back, so
    // each toast comes from a single bad field.
    app.type("etIFSC", "SBIN001234").click("btnSave");
    assertEquals("Wrong IFSC code", ShadowToast.getTextOfLatestToast());
    app.type("etIFSC", GOOD[5]).type("etReenterAccountNumber", "123456786780").click("btnSave");
    assertEquals("The account numbers do not match", ShadowToast.getTextOfLatestToast());
    app.type("etReenterAccountNumber", GOOD[4]);
    app.click("btnSave").run(1000);
    assertEquals("Bank account added", answer(app, AlertDialog.BUTTON_POSITIVE));
    app.await(AvailNowScreen.class, 3000);
    Store.Beneficiary saved = AppDriver.server().store.beneficiary(me.id);
    assertEquals("Rajasthan 123456786789 SBIN0001234", saved.state() + " " + saved.account() + " " + saved.ifsc());

    app.click("btn_bank").await(BankAlreadyAddedActivity.class, 3000);
    // Only the last four digits of the saved number are shown.
    assertEquals("**** **** **** 6789", app.text("tvAccountNumber"));
    assertEquals("Rs 32.50 to your account.", app.text("tvAmountData")); // 150 points at Rs 0.25, less Rs 5
    // The first tap uses performClick with no loop run, so the second tap comes before any reply;
    // exactly one new dialog after both shows a single transfer went through.
    app.view("transfer_btn").performClick(); // tapped twice before the answer: one transfer, one dialog
    int dialogs = ShadowDialog.getShownDialogs().size();
    app.click("transfer_btn").run(1000);
    assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    assertEquals("Rs 32.50 sent to your bank account", answer(app, AlertDialog.BUTTON_POSITIVE));
    app.await(ActivityOtherUserProfile.class, 3000); // AvailNow and the rewards close as they show again
    app.run(1500);
    assertEquals("0", app.text("tv_rewards"));
    // me is the user object fetched before the transfer, and it now reads 0, so the store updates
    // that object in place.
    assertEquals(0, me.points);
    app.click("ll_rewards").await(CongratulationScreen.class, 3000);
    app.click("btn_transaction").await(TransactionHistory.class, 3000);
    app.run(1000);
    RecyclerView rows = (RecyclerView) app.view("rv_transactionHistory");
    assertEquals(1, rows.getChildCount());
    TextView amount = rows.getChildAt(0).findViewById(R.id.tv_amount);
    assertEquals("+ \u20B932.50", amount.getText().toString());
    app.close();
  }

  @Test
  public void theFormChecksEachFieldInTurnThenTheServerChecks() throws Exception {
    AppDriver app = availNow("9000001641");
    app.click("btn_bank").await(BankDetailsActivity.class, 3000);
    BankDetailsActivity form = (BankDetailsActivity) app.current();
    // There is one message per field except the PIN code. The loop clicks save with the i-th field
    // still empty, checks that field's message and then fills it, which proves fields 0 to 7 are
    // checked in order.
    int[] messages = {R.string.enter_account_holder_name, R.string.enter_email_address,
        R.string.enter_account_phone_number, R.string.enter_account_number, R.string.enter_reaccount_number,
        R.string.enter_ifsc_code, R.string.enter_address, R.string.enter_city_name};
    for (int i = 0; i < messages.length; i++) {
      app.click("btnSave");
      assertEquals(form.getString(messages[i]), ShadowToast.getTextOfLatestToast());
      app.type(FIELDS[i], GOOD[i]);
    }
    form.setStateSelected(null); // a state never chosen (the spinner's listener has not run)
    app.click("btnSave");
    assertEquals("Select the state", ShadowToast.getTextOfLatestToast());
    chooseState(app, 1);
    app.click("btnSave");
    assertEquals("Enter the PIN code", ShadowToast.getTextOfLatestToast());
    app.type("etPinCode", "012345").click("btnSave").run(1000); // passes here, not on the server
    // The server's refusal comes back as a dialog; the form stays open and no account is stored.
    assertEquals("Enter a valid 6-digit pincode", answer(app, AlertDialog.BUTTON_POSITIVE));
    assertEquals(form, app.current());
    assertNull(AppDriver.server().store.beneficiary(AppDriver.server().store.userByPhone("9000001641").id));
    app.close();
  }

  @Test
  public void aRefusedTransferKeepsTheScreenAndRemovalAsksFirst() throws Exception {
    AppDriver app = availNow("9000001651");
    Store.User me = AppDriver.server().store.userByPhone("9000001651");
    // The saved token and the current API version let the test call the API directly as the
    // signed-in user.
    String token = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getProfileToken();
    String v = RetrofitClient.VIDEOS_CURRENT_API_VERSION;
    // the account saved earlier, sent as BankDetailsActivity sends it (the state in the re-entry's place)
    String[] keys = {"name", "email", "phone", "bank_account", "state", "ifsc", "address1", "city", "pincode"};
    JsonObject bank = new JsonObject();
    // Index 4 gets a state in place of the re-entered number, so the body has nine keys, eight
    // filled from GOOD.
    for (int i = 0; i < keys.length; i++) {
      bank.addProperty(keys[i], i == 4 ? "Delhi" : GOOD[i]);
    }
    RetrofitClient.instance_VERSION.addBeneficiary(v, token, bank).execute();
    app.click("btn_bank").await(BankAlreadyAddedActivity.class, 3000);
    // offline makes the given paths fail and returns a Runnable that undoes it; the finally block
    // runs it even if a check fails.
    Runnable online = AppDriver.offline("api/v1/withdraw", "api/v1/beneficiary/remove");
    try {
      app.click("transfer_btn").run(1000);
      assertEquals(View.GONE, app.view("progress").getVisibility());
      assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
      // The toast record is reset so the second toast check cannot pass on the first toast.
      ShadowToast.reset();
      app.click("btnRemove");
      answer(app, AlertDialog.BUTTON_POSITIVE);
      app.run(1000);
      assertEquals(View.GONE, app.view("progress").getVisibility());
      assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    } finally {
      online.run();
    }
    // meanwhile the user's other phone withdraws the points
    JsonObject pay = new JsonObject();
    // The withdrawal goes straight to the API with the saved beneficiary id, 150 points for Rs
    // 32.50, which empties the balance while the screen still shows the old amount.
    pay.addProperty("bene_id", AppDriver.server().store.beneficiary(me.id).beneId());
    pay.addProperty("withdraw_amount", "32.50");
    pay.addProperty("withdraw_points", 150);
    RetrofitClient.instance_VERSION.payment(v, token, pay).execute();
    app.click("transfer_btn").run(1000);
    // The screen still sends the transfer and the server refuses it for too few points; the store
    // holds only the one direct withdrawal.
    assertEquals("You need more than 100 points to withdraw", answer(app, AlertDialog.BUTTON_POSITIVE));
    assertEquals(1, AppDriver.server().store.withdrawals(me.id).size());

    app.click("btnRemove");
    // Answering no keeps the account; only the later positive answer removes it.
    assertEquals("Do you want to remove this bank account?", answer(app, AlertDialog.BUTTON_NEGATIVE));
    assertNotNull(AppDriver.server().store.beneficiary(me.id));
    app.click("btnRemove");
    answer(app, AlertDialog.BUTTON_POSITIVE);
    app.run(1000);
    assertEquals("Bank account removed", answer(app, AlertDialog.BUTTON_POSITIVE));
    assertNull(AppDriver.server().store.beneficiary(me.id));
    app.await(AvailNowScreen.class, 3000); // not closed: the refused transfer left screenUpdate false
    app.click("btn_bank").await(BankDetailsActivity.class, 3000);
    app.close();
  }

  /** The user picks a state from the spinner's list; as on a device, the listener gets the row's view. */
  private static void chooseState(AppDriver app, int position) {
    ((Spinner) app.view("spinner_state")).setSelection(position);
    // The short run lets the spinner's selection listener record the state before the next step.
    app.run(300);
  }

  /** The signed-in user with 150 points (three sign-ups with their code) opens Avail Now. */
  private static AppDriver availNow(String phone) throws Exception {
    // Three sign-ups are verified with the user's referral code, giving the 150 points. Each new
    // phone is "8", then digits 1 to 8 of the user's phone, then the index: for 9000001631 that is
    // 8000001631, 8000001632 and 8000001633.
    AppDriver.signIn(phone);
    for (int i = 1; i <= 3; i++) {
      AppDriver.verify("8" + phone.substring(1, 9) + i, AppDriver.server().store.userByPhone(phone).referralCode);
    }
    AppDriver app = RewardsTest.openRewards();
    app.click("btn_availNow").await(AvailNowScreen.class, 3000);
    return app;
  }

  private static void fill(AppDriver app, String[] values) {
    for (int i = 0; i < FIELDS.length; i++) {
      app.type(FIELDS[i], values[i]);
    }
  }

  /** Answers the dialog shown with the given button; its message. */
  private static String answer(AppDriver app, int button) {
    // The message is read before the click, which dismisses the dialog; the short run afterwards
    // lets the button's action go ahead.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    String message = shadowOf(dialog).getMessage().toString();
    dialog.getButton(button).performClick();
    app.run(300);
    return message;
  }
}

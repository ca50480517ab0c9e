package com.dalvatix.khabriya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.models.LoginResponse;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.dalvatix.khabriya.utils.SharedPrefranceHelper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.StubServer;

/**
 * Plays the host's part the way Android would: starts the launcher activity, lets the main looper
 * run (with the clock moving on and the network answering), starts each activity the app asks for,
 * and finishes the ones the app finishes. Used by the start command (AppSession) and the tests.
 */
public final class AppDriver {
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
  private final Map<ActivityController<? extends Activity>, Started> forResult = new HashMap<>();
  private final List<Started> outside = new ArrayList<>();

  /** The in-process stub server (tests), null when the app uses one started elsewhere. */
  public static StubServer server() {
    return AppTestRunner.SERVER;
  }

  /**
   * A user of the stub signs in as OtpVerify does it (send the OTP, read the code from the SMS
   * outbox, verify), through the app's own API client; the token and profile are stored as
   * OtpVerify stores them. For the tests that begin signed in.
   */
  public static LoginResponse signIn(String phone) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    LoginResponse login = verify(phone, "");
    MySharedPreferences.getInstance(app).saveProfileData(login);
    MySharedPreferences.getInstance(app).saveProfileToken("Bearer " + login.getToken());
    return login;
  }

  /** Sends the OTP and verifies the stub's code, naming a referral code, as OtpVerify calls them; stores nothing. */
  public static LoginResponse verify(String phone, String referralCode) throws Exception {
    String v = RetrofitClient.VIDEOS_CURRENT_API_VERSION;
    RetrofitClient.instance_VERSION.sendOTP(v, phone).execute();
    int otp = Integer.parseInt(server().store.otp(phone));
    return RetrofitClient.instance_VERSION
        .verifyOtp(v, phone, otp, referralCode, "test-device", "1.0", "test").execute().body();
  }

  /** Posts a video file as another user's app would (the multipart upload of Post_Video_A). */
  public static void postVideo(String token, String title, String category, boolean published)
      throws Exception {
    RequestBody file = RequestBody.create(MediaType.parse("video/mp4"), new byte[] {0, 0, 0, 24});
    RetrofitClient.instance_VERSION.uploadVideo(RetrofitClient.VIDEOS_CURRENT_API_VERSION, token,
        MultipartBody.Part.createFormData("video", title + ".mp4", file), plain(title),
        plain(title + " description"), plain("English"), plain(category), plain(String.valueOf(published)))
        .execute();
  }

  /**
   * The server drops the requests of the named paths unanswered (the app's onFailure runs) until the
   * returned action is run.
   */
  public static Runnable offline(String... paths) {
    for (String path : paths) {
      server().broken.put(path, 0);
    }
    return () -> server().broken.keySet().removeAll(Arrays.asList(paths));
  }

  private static RequestBody plain(String value) {
    return RequestBody.create(MediaType.parse("text/plain"), value);
  }

  /** The state of a user who has chosen a language and passed the location screen before. */
  public static void pastStart() {
    Context app = RuntimeEnvironment.getApplication();
    new SharedPrefranceHelper(app).setValue(SharedPrefranceHelper.languageLocale, "en");
    MySharedPreferences.getInstance(app).put(MySharedPreferences.Key.LOCATIONALLOW, "yes");
  }

  /** A user past the start opens the app, which goes on to Main. */
  public static AppDriver launchToMain() {
    pastStart();
    AppDriver app = launch();
    app.await(MainActivity.class, 10000);
    return app;
  }

  /** Starts the app as the launcher does. */
  public static AppDriver launch() {
    AppDriver d = new AppDriver();
    Application app = RuntimeEnvironment.getApplication();
    // a device has an id of its own; Robolectric's has none
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e36");
    // each test is a new device with new data dirs; FileProvider keeps the first test's in a static cache
    ReflectionHelpers.<Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    d.start(launcher);
    return d;
  }

  /** Starts one activity the way an intent would, on top of the current one. */
  @SuppressWarnings("unchecked")
  public <T extends Activity> T start(Intent intent) {
    try {
      Class<? extends Activity> cls =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
      cover();
      stack.push(c);
      c.setup().visible();
      return (T) c.get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The activity on top is covered by another: paused and stopped. */
  private void cover() {
    if (!stack.isEmpty() && !stopped.contains(stack.peek())) {
      stack.peek().pause().stop();
      stopped.add(stack.peek());
    }
  }

  /** The activity on top shows again. */
  private void uncover() {
    if (!stack.isEmpty() && stopped.remove(stack.peek())) {
      stack.peek().restart().resume();
    }
  }

  public Activity current() {
    return stack.isEmpty() ? null : stack.peek().get();
  }

  /** The intents the app sent outside itself (share, camera, picker, settings ...), oldest first. */
  public List<Intent> outside() {
    List<Intent> list = new ArrayList<>();
    for (Started s : outside) {
      list.add(s.intent);
    }
    return list;
  }

  /** Answers the latest outside intent that asked for a result, as the other app would. */
  public AppDriver answer(int resultCode, Intent data) {
    for (int i = outside.size() - 1; i >= 0; i--) {
      Started s = outside.get(i);
      if (s.requestCode >= 0) {
        outside.remove(i);
        shadowOf(s.caller.get()).receiveResult(s.intent, resultCode, data);
        return run(300);
      }
    }
    throw new AssertionError("no outside intent waits for a result: " + outside());
  }

  /** Lets the app run for the given time: due tasks, network answers, started and finished activities. */
  public AppDriver run(long millis) {
    long end = System.currentTimeMillis() + millis;
    do {
      step();
    } while (System.currentTimeMillis() < end);
    return this;
  }

  /** Runs until done holds, or fails after the timeout. */
  public AppDriver until(BooleanSupplier done, long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() >= end) {
        throw new AssertionError("timed out");
      }
      run(100);
    }
    return this;
  }

  /** Runs until the current activity is of the given class, or fails after the timeout. */
  public <T extends Activity> T await(Class<T> cls, long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!cls.isInstance(current())) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("expected " + cls.getSimpleName() + " but the app shows "
            + (current() == null ? "nothing" : current().getClass().getSimpleName()));
      }
      step();
    }
    return cls.cast(current());
  }

  private void step() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    runServices();
    List<Started> started = drainStarted();
    for (Started s : started) {
      String pkg = RuntimeEnvironment.getApplication().getPackageName();
      if (s.intent.getComponent() == null || !s.intent.getComponent().getPackageName().equals(pkg)) {
        outside.add(s);
        continue;
      }
      route(s);
      shadowOf(Looper.getMainLooper()).idle();
    }
    while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
      ActivityController<? extends Activity> done = stack.pop();
      Started from = forResult.remove(done);
      end(done);
      if (from != null && from.caller != null && stack.contains(from.caller)) {
        ShadowActivity shadow = shadowOf(done.get());
        shadowOf(from.caller.get()).receiveResult(from.intent, shadow.getResultCode(), shadow.getResultIntent());
      }
      uncover();
    }
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Runs the services the app started as Android would: under Robolectric startService only
   * records the intent, so each is created here and given its start command (an IntentService then
   * handles it on its own thread).
   */
  private static void runServices() {
    Intent next;
    while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      try {
        Robolectric.buildService(Class.forName(next.getComponent().getClassName())
            .asSubclass(Service.class), next).create().startCommand(0, 1);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Places a started activity as Android's flags ask: a new task, on top, or an existing one brought forward. */
  private void route(Started s) {
    Intent intent = s.intent;
    int flags = intent.getFlags();
    String cls = intent.getComponent().getClassName();
    ActivityController<? extends Activity> existing = null;
    for (ActivityController<? extends Activity> c : stack) {
      if (c.get().getClass().getName().equals(cls) && !c.get().isFinishing()) {
        existing = c;
        break;
      }
    }
    if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
      close();
    } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && existing != null) {
      while (stack.peek() != existing) {
        end(stack.pop());
      }
      end(stack.pop());
    } else if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && existing != null) {
      if (stack.peek() != existing) {
        cover();
        stack.remove(existing);
        stack.push(existing);
      }
      existing.newIntent(intent);
      uncover();
      return;
    }
    ActivityController<? extends Activity> caller = stack.peek();
    start(intent);
    if (s.requestCode >= 0) {
      forResult.put(stack.peek(), new Started(intent, s.requestCode, caller));
    }
  }

  /** The activities the app started since the last step, oldest first, with their request codes. */
  private List<Started> drainStarted() {
    List<Started> list = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();
    Activity top = current();
    if (top != null) {
      ShadowActivity.IntentForResult next;
      while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
        list.add(0, new Started(next.intent, next.requestCode, stack.peek()));
      }
      shadowOf(app).clearNextStartedActivities();
    } else {
      Intent next;
      while ((next = shadowOf(app).getNextStartedActivity()) != null) {
        list.add(0, new Started(next, -1, null));
      }
    }
    return list;
  }

  /** An intent the app started, who started it and with which request code (-1: no result asked). */
  private static final class Started {
    final Intent intent;
    final int requestCode;
    final ActivityController<? extends Activity> caller;

    Started(Intent intent, int requestCode, ActivityController<? extends Activity> caller) {
      this.intent = intent;
      this.requestCode = requestCode;
      this.caller = caller;
    }
  }

  public View view(String idName) {
    Activity a = current();
    int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
    View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
    if (v == null) {
      throw new AssertionError("no view #" + idName + " on " + a.getClass().getSimpleName());
    }
    return v;
  }

  public String text(String idName) {
    return ((TextView) view(idName)).getText().toString();
  }

  public AppDriver click(String idName) {
    View v = view(idName);
    if (!v.performClick()) {
      v.callOnClick();
    }
    return run(200);
  }

  public AppDriver type(String idName, String text) {
    ((EditText) view(idName)).setText(text);
    return run(100);
  }

  public AppDriver back() {
    current().onBackPressed();
    return run(300);
  }

  /** The user answers the system's dialog for the permissions the current screen asked for last. */
  public AppDriver answerPermissions(boolean grant) {
    Activity screen = current();
    ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
    if (grant) {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
    }
    int[] results = new int[asked.requestedPermissions.length];
    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    return run(1000);
  }

  /**
   * The device finds itself at lat, lng (its last known fix, and a new fix for whoever listens),
   * and its geocoder names the place city (none when city is null); needs DeviceGeocoder.
   */
  public AppDriver locate(double lat, double lng, String city, String postalCode) {
    Address address = new Address(Locale.getDefault());
    address.setLocality(city);
    address.setPostalCode(postalCode);
    address.setCountryCode("IN");
    DeviceGeocoder.found = city == null ? Collections.emptyList() : Collections.singletonList(address);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lng);
    fix.setTime(System.currentTimeMillis());
    // each context has its own location service under Robolectric: the screen's is the one it asks
    ShadowLocationManager device = shadowOf((LocationManager) current().getSystemService(Context.LOCATION_SERVICE));
    device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    device.simulateLocation(fix);
    return run(1000);
  }

  /** The user reads the code that the SMS gateway (the stub) sent to phone and types it in OtpVerify. */
  public AppDriver typeSmsCode(String phone) throws Exception {
    URL outbox = new URL(System.getProperty("khabriya.server") + "sms/" + URLEncoder.encode(phone, "UTF-8"));
    String message;
    try (InputStream in = outbox.openStream()) {
      message = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    return typeCode(message.replaceAll(".*\\b(\\d{6})\\b.*", "$1"));
  }

  /** The user types a six-digit code into OtpVerify's six fields. */
  public AppDriver typeCode(String code) {
    String[] fields = {"et_otp_one", "et_otp_two", "et_otp_three", "et_otp_four", "et_otp_five", "et_otp_six"};
    for (int i = 0; i < 6; i++) {
      type(fields[i], code.substring(i, i + 1));
    }
    return this;
  }

  /** Prints the current screen: the activity and its visible views with their ids and texts. */
  public void dump() {
    Activity a = current();
    System.out.println("screen: " + (a == null ? "none" : a.getClass().getName()));
    if (a != null) {
      dump(a.getWindow().getDecorView(), "  ");
    }
  }

  private static void dump(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    String text = v instanceof TextView && ((TextView) v).getText().length() > 0
        ? " \"" + ((TextView) v).getText() + "\"" : "";
    String id = "";
    if (v.getId() != View.NO_ID) {
      try {
        id = " #" + v.getResources().getResourceEntryName(v.getId());
      } catch (RuntimeException ignored) {
        // a generated id
      }
    }
    System.out.println(indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        dump(((ViewGroup) v).getChildAt(i), indent + "  ");
      }
    }
  }

  /** Draws the current screen into target/screenshots/<name>.png. */
  public File screenshot(String name) throws Exception {
    View root = current().getWindow().getDecorView();
    int w = 720, h = 1280;
    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screenshots");
    dir.mkdirs();
    File out = new File(dir, name + ".png");
    try (FileOutputStream fos = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    return out;
  }

  /** Ends the run: every activity is finished the way the system would. */
  public void close() {
    while (!stack.isEmpty()) {
      end(stack.pop());
    }
  }

  private void end(ActivityController<? extends Activity> c) {
    if (!stopped.remove(c)) {
      c.pause().stop();
    }
    c.destroy();
  }
}

package com.dalvatix.khabriya;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app as a program: launches it from the launcher, lets it go on by itself, then does what the
 * system property app.steps asks, as a user would (';'-separated: wait:MS, click:ID, type:ID=TEXT,
 * back, restart, shot:NAME; allow or deny: the answer to the system's permission dialog;
 * locate:LAT,LNG,CITY: where the device finds itself; sms:PHONE: the code sent to that phone typed
 * in), and prints the screen it reaches and saves a screenshot.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
  @Test
  public void run() throws Exception {
    AppDriver app = AppDriver.launch().run(3000);
    String steps = System.getProperty("app.steps", "");
    for (String step : steps.split(";")) {
      String s = step.trim();
      if (s.isEmpty()) {
        continue;
      }
      System.out.println("step: " + s);
      String arg = s.contains(":") ? s.substring(s.indexOf(':') + 1) : "";
      if (s.startsWith("wait:")) {
        app.run(Long.parseLong(arg));
      } else if (s.startsWith("click:")) {
        app.click(arg).run(1500);
      } else if (s.startsWith("type:")) {
        app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
      } else if (s.equals("back")) {
        app.back().run(1500);
      } else if (s.equals("restart")) {
        app.close();
        app = AppDriver.launch().run(3000);
      } else if (s.equals("allow") || s.equals("deny")) {
        app.answerPermissions(s.equals("allow")).run(1500);
      } else if (s.startsWith("locate:")) {
        String[] at = arg.split(",", 3);
        app.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]), at.length > 2 ? at[2] : null, null);
      } else if (s.startsWith("sms:")) {
        app.typeSmsCode(arg);
      } else if (s.startsWith("shot:")) {
        System.out.println("screenshot: " + app.screenshot(arg).getAbsolutePath());
      } else {
        throw new IllegalArgumentException("unknown step " + s);
      }
    }
    app.dump();
    System.out.println("screenshot: " + app.screenshot("session").getAbsolutePath());
    app.close();
  }
}

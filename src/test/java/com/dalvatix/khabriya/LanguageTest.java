/*
 * Drives the app from its first screen to check the language choice. Tapping the Hindi radio
 * button unchecks English and writes "hi" under the languageLocale key, and after Allow the
 * LocationScreen resources carry the Hindi locale. A second launch reads the value written by the
 * first run, so it opens LocationScreen in Hindi straight away.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import com.dalvatix.khabriya.activity.LocationScreen;
import com.dalvatix.khabriya.activity.SelectLangActivity;
import com.dalvatix.khabriya.utils.SharedPrefranceHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The tapped language is stored, and applied on the way on and on the next start. */
@RunWith(AppTestRunner.class)
public class LanguageTest {
  @Test
  public void chosenLanguageIsStoredAndApplied() {
    AppDriver app = AppDriver.launch();
    app.await(SelectLangActivity.class, 10000);
    assertTrue(checked(app, "rb_english"));
    app.click("rb_hindi");
    assertTrue(checked(app, "rb_hindi"));
    assertFalse(checked(app, "rb_english"));
    assertEquals("hi", new SharedPrefranceHelper(RuntimeEnvironment.getApplication())
        .getValue(SharedPrefranceHelper.languageLocale));
    app.click("btn_Allow");
    assertEquals("hi", language(app.await(LocationScreen.class, 10000)));
    app.close();

    // No preferences are reset between the two launches, so this launch relies on the "hi" stored
    // above.
    app = AppDriver.launch();
    assertEquals("hi", language(app.await(LocationScreen.class, 10000)));
    app.close();
  }

  private static boolean checked(AppDriver app, String id) {
    return ((RadioButton) app.view(id)).isChecked();
  }

  private static String language(LocationScreen screen) {
    // Reads the first locale of the screen's own configuration, which shows the language actually
    // applied rather than only stored.
    return screen.getResources().getConfiguration().getLocales().get(0).getLanguage();
  }
}

package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalvatix.khabriya.activity.SelectLangActivity;
import com.dalvatix.khabriya.network.RetrofitClient;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {
  @Test
  public void freshStartFetchesConfigAndAsksForLanguage() {
    AppDriver app = AppDriver.launch();
    app.await(SelectLangActivity.class, 10000);
    app.run(1000);
    assertFalse(RetrofitClient.REASON.isEmpty());
    assertEquals("v1", RetrofitClient.VIDEOS_CURRENT_API_VERSION);
    app.close();
  }
}

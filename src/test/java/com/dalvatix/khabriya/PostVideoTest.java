/*
 * Checks the validations Post_Video_A runs when its post or draft button is pressed, in the order
 * the test meets them. A blank title sets an error on the title field, a missing clip shows a
 * toast, and an empty category list shows another toast; none of these stores a video. open() sets
 * VideoPreviewActivity's filePath and also passes the same path as the video_path extra, which is
 * how the preview screen hands a clip on. A saved draft is checked in the server store and must
 * not appear in the Classified feed.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.Post_Video_A;
import com.dalvatix.khabriya.activity.VideoPreviewActivity;
import com.dalvatix.khabriya.models.AllVideosItem;
import com.dalvatix.khabriya.network.RetrofitClient;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** Post_Video_A's checks before it uploads: title, file, language and category; draft or published. */
@RunWith(AppTestRunner.class)
public class PostVideoTest {
  /** Post_Video_A as the preview opens it: the clip handed on through VideoPreviewActivity.filePath. */
  private static AppDriver open(AppDriver app, File clip) {
    Application ctx = RuntimeEnvironment.getApplication();
    VideoPreviewActivity.Companion.setFilePath(clip);
    app.start(new Intent(ctx, Post_Video_A.class).putExtra("video_path", clip.getPath()));
    // A short run lets the screen inflate and fill its spinners before the test types or reads
    // them.
    return app.run(300);
  }

  @Test
  public void titleFileLanguageCategoryAndDraft() throws Exception {
    Application ctx = RuntimeEnvironment.getApplication();
    AppDriver.signIn("9000001511");
    AppDriver.pastStart();
    // The saved language must become the preselected item of the language spinner.
    MySharedPreferences.getInstance(ctx).saveLanguageSelect("Punjabi");
    AppDriver app = AppDriver.launch();
    app.await(MainActivity.class, 10000);
    Store store = AppDriver.server().store;
    int user = store.userByPhone("9000001511").id;
    File clip = CameraTest.write(new File(ctx.getCacheDir(), "post-check.mp4"), 1000);
    open(app, clip);
    assertEquals("Punjabi", ((Spinner) app.view("spinner_language")).getSelectedItem());

    // A title of only spaces counts as empty, so the title field must show the enter_tittle error.
    app.type("tv_writeTitle", "   ").click("post_btn");
    assertEquals(ctx.getString(R.string.enter_tittle), ((EditText) app.view("tv_writeTitle")).getError().toString());
    // The clip is deleted once the title is valid, so the next press reaches the file check and
    // stores nothing.
    clip.delete();
    app.type("tv_writeTitle", "Draft check").click("post_btn");
    assertEquals(ctx.getString(R.string.video_file_not_found), ShadowToast.getTextOfLatestToast());
    assertTrue(store.videosOf(user).isEmpty());

    // Rewrites the clip so the draft can upload.
    CameraTest.write(clip, 1000);
    Spinner category = (Spinner) app.view("spinner_category");
    // Selects Jobs by its index in the categories saved in preferences, which relies on the
    // spinner listing them in that same order.
    category.setSelection(MySharedPreferences.getInstance(ctx).getCategory().indexOf("Jobs"));
    app.click("save_draft_btn").await(MainActivity.class, 5000);
    Store.Video draft = store.videosOf(user).get(0);
    assertFalse(draft.published);
    assertEquals("Draft check Punjabi Jobs", draft.title + " " + draft.language + " " + draft.category);
    // Reads the Classified feed directly through Retrofit; none of its codes may equal the draft's
    // code.
    List<AllVideosItem> feed = RetrofitClient.instance_VERSION
        .getVideoFeed(RetrofitClient.VIDEOS_CURRENT_API_VERSION, null, null, "Classified", 0).execute().body().getVideos();
    for (AllVideosItem item : feed) {
      assertFalse(draft.code.equals(item.getCode()));
    }

    // With an empty category list there is nothing to select, so posting must stop with the
    // select_category toast, and the store still holds only the one draft.
    MySharedPreferences.getInstance(ctx).saveCategory(new ArrayList<>());
    open(app, clip).type("tv_writeTitle", "No category").click("post_btn");
    assertEquals(ctx.getString(R.string.select_category), ShadowToast.getTextOfLatestToast());
    assertEquals(1, store.videosOf(user).size());
    app.close();
  }
}

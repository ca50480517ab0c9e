/*
 * Drives the app under Robolectric from Main's camera icon through three paths: recording a clip,
 * picking one from the gallery with optional compression, and adding a voice-over. Each path ends
 * in a post that is checked against the stub server's store. openCamera prepares the device and
 * signs in: it grants permissions, registers DeviceGallery, fakes free space and clears the
 * record-press clock. clip writes a sized file and registers its metadata under both its content
 * uri and its path. pick, post and transformationEnded carry a clip through the preview, the
 * posting screen and LiTr. Where the device cannot act, the tests hand over its output themselves:
 * the recorded file through CameraView's callbacks, and LiTr's output file with its progress
 * reports.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.CameraActivity;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.Post_Video_A;
import com.dalvatix.khabriya.activity.VideoPreviewActivity;
import com.dalvatix.khabriya.activity.VoiceOverActivity;
import com.dalvatix.khabriya.compressor.data.TargetMedia;
import com.dalvatix.khabriya.compressor.data.TargetTrack;
import com.dalvatix.khabriya.utils.Variables;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import stubserver.Store;

/**
 * Record, pick (and compress) or voice-over a clip from Main's camera icon, then post it;
 * and the rules they rest on. What the device would give (the camera's clip, the gallery, the media
 * framework's reading of a file, the microphone's file, LiTr's codec output) is given here; where
 * the device stops the run is said at each step.
 */
@RunWith(AppTestRunner.class)
public class CameraTest {
  /** The device's media store as a picker's content uri reaches it: name, size (none for "bare"), file path, content. */
  public static class DeviceGallery extends ContentProvider {
    /**
     * Keyed by the last path segment of the uri, which clip() fills with its id; a reused id
     * replaces the earlier file. The map is static so the provider instance Robolectric creates
     * sees what the tests put in it. Every uri the app queries must have been registered through
     * clip first.
     */
    static final Map<String, File> files = new HashMap<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
      File f = files.get(uri.getLastPathSegment());
      // With no projection given, the id "bare" leaves out the _size column, so the app cannot
      // read a size from the provider; every other id lists name, size and path. A given
      // projection is kept as asked, and any column other than these three gets null.
      String[] cols = projection != null ? projection : uri.getLastPathSegment().equals("bare")
          ? new String[] {"_display_name", "_data"} : new String[] {"_display_name", "_size", "_data"};
      Object[] row = new Object[cols.length];
      for (int i = 0; i < cols.length; i++) {
        // One row per query: the name and path come from the file, and the size is its current
        // length in bytes, so it matches what write() set.
        row[i] = cols[i].equals("_display_name") ? f.getName()
            : cols[i].equals("_size") ? (Object) f.length() : cols[i].equals("_data") ? f.getPath() : null;
      }
      MatrixCursor c = new MatrixCursor(cols);
      c.addRow(row);
      return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // The content is served read-only from the same registered file, so a stream the app opens
      // reads exactly the bytes write() laid down.
      return ParcelFileDescriptor.open(files.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public boolean onCreate() { return true; }
    /**
     * Every uri reports video/mp4, and inserts, deletes and updates change nothing: the gallery is
     * read-only to the app.
     */
    @Override public String getType(Uri uri) { return "video/mp4"; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /** Main (signed in) → videos → camera icon, on a device that has granted the permissions and has free space. */
  static AppDriver openCamera(String phone) throws Exception {
    Application ctx = RuntimeEnvironment.getApplication();
    shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Robolectric.setupContentProvider(DeviceGallery.class, "media");
    // Gives the data directory 1 << 20 = 1,048,576 blocks, with 1 << 18 = 262,144 free and
    // available, so any free-space check finds room.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
    // The Kotlin top-level field lives on the class ExtensionsKt and is static, so it outlives
    // each test in the same process. hold() shows that a press within three seconds of the last
    // start is ignored, so a time left by an earlier test could swallow this test's first press.
    Field lastTap = Class.forName("com.dalvatix.khabriya.utils.ExtensionsKt").getDeclaredField("lastTapThreeSecond");
    lastTap.setAccessible(true);
    lastTap.setLong(null, 0); // as in a new process: no record press yet
    AppDriver.signIn(phone);
    AppDriver app = AppDriver.launchToMain();
    // The camera icon appears only once the videos screen is open, which the visibility check
    // confirms before tapping it.
    app.click("ivVideo");
    assertEquals(View.VISIBLE, app.view("ivCamera").getVisibility());
    app.click("ivCamera").await(CameraActivity.class, 3000);
    return app;
  }

  /** A video in the gallery, of that size and bitrate; its content uri. */
  static Uri clip(String id, long size, int bitrate) throws Exception {
    // The file sits under external storage in DCIM; the threshold test compares Variables.uriPath
    // against this path.
    File f = write(new File(Environment.getExternalStorageDirectory(), "DCIM/clip" + id + ".mp4"), size);
    DeviceGallery.files.put(id, f);
    Uri uri = Uri.parse("content://media/external/video/media/" + id);
    // Registering under both the content uri and the plain file path lets the framework give the
    // same bitrate and tracks whichever of the two the app opens.
    media(uri, bitrate, "video/avc", "audio/mp4a-latm");
    media(Uri.parse(f.getPath()), bitrate, "video/avc", "audio/mp4a-latm");
    return uri;
  }

  static File write(File f, long size) throws Exception {
    f.getParentFile().mkdirs();
    try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
      // An 8-byte box header of type ftyp makes the file start like an MP4; setLength then pads it
      // with zeros to exactly size bytes. That length is what the server later records as the
      // video's size.
      r.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
      r.setLength(size);
    }
    return f;
  }

  /** What the device's media framework reads from the file behind uri: bitrate, 8 s, the tracks. */
  static void media(Uri uri, int bitrate, String... mimes) {
    DataSource ds = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
    // Retriever metadata values are strings, hence "" + bitrate; for example 4,000,000 is stored
    // as "4000000".
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_BITRATE, "" + bitrate);
    ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
    for (String mime : mimes) {
      // Video tracks are 640 x 360 and audio tracks are 44,100 Hz mono; each lasts 8,000,000 µs,
      // matching the 8000 ms duration set above.
      MediaFormat f = mime.startsWith("video")
          ? MediaFormat.createVideoFormat(mime, 640, 360) : MediaFormat.createAudioFormat(mime, 44100, 1);
      f.setLong(MediaFormat.KEY_DURATION, 8_000_000L);
      // Each track gets 1024 zero bytes as its sample data.
      ShadowMediaExtractor.addTrack(ds, f, new byte[1024]);
    }
  }

  /** The upload panel asks for a video; the picker answers with the clip. */
  static VideoPreviewActivity pick(AppDriver app, Uri clip) {
    app.click("uploadpanel");
    Intent asked = app.outside().get(app.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT + " video/*", asked.getAction() + " " + asked.getType());
    // An answer with the content uri as its data stands in for the picker returning the chosen
    // clip.
    app.answer(Activity.RESULT_OK, new Intent().setData(clip));
    return app.await(VideoPreviewActivity.class, 3000);
  }

  /** Post_Video_A: a title, the spinners as they come, Post; the user's one video on the stub. */
  static Store.Video post(AppDriver app, String phone, String title) {
    app.await(Post_Video_A.class, 3000);
    // Posting waits on a server round trip, hence the longer 5 s wait for Main.
    app.type("tv_writeTitle", title).click("post_btn").await(MainActivity.class, 5000);
    // The test asserts exactly one video for the user's id, so every test must post under a phone
    // number of its own.
    List<Store.Video> mine = AppDriver.server().store.videosOf(AppDriver.server().store.userByPhone(phone).id);
    assertEquals(1, mine.size());
    assertEquals(title, mine.get(0).title);
    return mine.get(0);
  }

  /** LiTr has ended the transformation (under Robolectric: no encoder in MediaCodecList). */
  static void transformationEnded(AppDriver app) {
    // Polls up to 20 s until the presenter has logged anything. Without an encoder LiTr writes no
    // real output, so the tests write the target file themselves afterwards.
    app.until(() -> !ShadowLog.getLogsForTag("TransformationPresenter").isEmpty(), 20000);
  }

  @Test
  public void recordedClipGoesToThePreviewAndIsPosted() throws Exception {
    AppDriver app = openCamera("9000001501");
    app.click("captureVideo");
    // The upload panel is disabled while recording; the second press, a second later, stops the
    // recording and enables it.
    assertFalse(app.view("uploadpanel").isEnabled());
    app.run(1000).click("captureVideo");
    assertTrue(app.view("uploadpanel").isEnabled());
    // Robolectric has no camera, so CameraView's engine never starts: its end-of-recording call is made here.
    File clip = write(new File(app.current().getFilesDir(), "recorded.mp4"), 4096);
    // Only bitrate and duration are registered here, with no tracks.
    media(Uri.parse(clip.getPath()), 2_000_000);
    // VideoResult.Stub's no-argument constructor is not public, so reflection builds one and its
    // file field is then set directly.
    Constructor<VideoResult.Stub> stub = VideoResult.Stub.class.getDeclaredConstructor();
    stub.setAccessible(true);
    VideoResult.Stub result = stub.newInstance();
    result.file = clip;
    // mCameraCallbacks is CameraView's engine-side callback object. Calling its
    // dispatchOnVideoTaken with the stub is the call the engine makes when a recording ends, which
    // hands the clip to the activity's listener.
    Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
    callbacks.setAccessible(true);
    Object engineCallback = callbacks.get(app.view("camera"));
    Method taken = engineCallback.getClass().getMethod("dispatchOnVideoTaken", VideoResult.Stub.class);
    taken.setAccessible(true);
    taken.invoke(engineCallback, result);
    VideoPreviewActivity preview = app.await(VideoPreviewActivity.class, 3000);
    // The preview receives the recorded path unchanged as "video_path".
    assertEquals(clip.getPath(), preview.getIntent().getStringExtra("video_path"));
    // The 1.5 s pause lets the preview settle before Next is tapped.
    app.run(1500).click("next_btn");
    assertEquals(4096, post(app, "9000001501", "Recorded clip").size);
    app.close();
  }

  @Test
  public void smallPickIsPreviewedPostedAndShown() throws Exception {
    AppDriver app = openCamera("9000001502");
    // 3 << 20 = 3,145,728 bytes is under 12 MiB. getBooleanExtra defaults to true here, so reading
    // false proves the extra was set and said no compression.
    VideoPreviewActivity preview = pick(app, clip("21", 3 << 20, 4_000_000));
    assertFalse(preview.getIntent().getBooleanExtra("compressor", true));
    app.run(1500);
    // After 1.5 s the preview's player has been told to play.
    assertTrue(preview.getVideo_player().getPlayWhenReady());
    app.click("next_btn");
    // nanoTime makes the title unique, so the tvDescription check below matches this post.
    Store.Video v = post(app, "9000001502", "Gallery clip " + System.nanoTime());
    assertEquals(3 << 20, v.size);
    assertTrue(v.published);
    // With the spinners left as they come, the stored category and language are Politics and
    // English.
    assertEquals("Politics English", v.category + " " + v.language);
    // Back in Main, the first video shown is the new post.
    app.click("ivVideo").run(2000);
    assertEquals(v.title, app.text("tvDescription"));
    app.click("iv_profile").await(ActivityOtherUserProfile.class, 3000);
    app.run(2000);
    // The poster's profile lists exactly the one posted video.
    assertEquals(1, ((RecyclerView) app.view("rvMyVideos")).getAdapter().getItemCount());
    app.close();
  }

  @Test
  public void largePickIsCompressedWithProgressThenPosted() throws Exception {
    AppDriver app = openCamera("9000001503");
    // 12 << 20 = 12,582,912 bytes is exactly at the size threshold, so compression is chosen; 12
    // Mbps is at or above 10 Mbps.
    VideoPreviewActivity preview = pick(app, clip("31", 12 << 20, 12_000_000));
    app.run(1500).click("next_btn");
    TargetMedia target = preview.getTargetMedia();
    // The first target track is the video track.
    TargetTrack video = target.tracks.get(0);
    assertTrue(video.getShouldTranscode());
    // A source of 10 Mbps or more gets a 3,600,000 bit/s target, as the threshold test shows.
    assertEquals(3_600_000, video.getBitrate());
    transformationEnded(app);
    // LiTr's output and its reports, as the presenter passes them on
    write(target.targetFile, 5 << 20);
    // The companion's callback is static, so the test reaches the open preview through it. A
    // report of 40 shows the percentage and keeps Next disabled.
    VideoPreviewActivity.Companion.getOnFileCompress().onFileCompress(40);
    assertEquals(View.VISIBLE, app.view("compressionMsg").getVisibility());
    assertEquals("Compressing video 40%", app.text("progressCompressText"));
    assertFalse(app.view("next_btn").isEnabled());
    // A report of 200 leads on to Post_Video_A, where post() waits.
    VideoPreviewActivity.Companion.getOnFileCompress().onFileCompress(200);
    assertEquals(5 << 20, post(app, "9000001503", "Compressed clip").size);
    app.close();
  }

  @Test
  public void voiceOverIsRecordedMixedAndPosted() throws Exception {
    AppDriver app = openCamera("9000001504");
    // 2 MiB at 3 Mbps stays under both thresholds, so there is no compression before the
    // voice-over.
    pick(app, clip("41", 2 << 20, 3_000_000));
    app.run(1500).click("voice_add_btn");
    VoiceOverActivity voice = app.await(VoiceOverActivity.class, 3000);
    SimpleExoPlayer muted = voice.getVideo_player();
    // The clip plays at volume 0 while the voice is recorded.
    assertEquals(0f, muted.getVolume(), 0f);
    View button = app.view("record_button");
    long t = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    app.run(1500);
    // The up event's time is 1.5 s after the shared down time t, so the press counts as held for
    // longer than a second and is kept.
    button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    app.run(300);
    // A kept recording enables the mix button.
    assertTrue(app.view("voice_btn").isEnabled());
    // Robolectric's MediaRecorder writes no file: the microphone's recording
    File recorded = write(voice.getRecordFile(), 2048);
    // The audio metadata is registered under the recording's FileProvider uri with the app's
    // provider authority, the uri through which the recording is read.
    media(FileProvider.getUriForFile(voice, "com.dalvatix.khabriya.provider", recorded), 128_000, "audio/mp4a-latm");
    app.click("voice_btn");
    TargetMedia target = voice.getTargetMedia();
    transformationEnded(app);
    // The mixed output is 3 MiB, which the posted size must equal.
    write(target.targetFile, 3 << 20);
    // A report of 200 marks the mix as done.
    VoiceOverActivity.Companion.getOnFileCompress().onFileCompress(200);
    // playerReleased is a private field of SimpleExoPlayer, read by reflection.
    Field released = SimpleExoPlayer.class.getDeclaredField("playerReleased");
    released.setAccessible(true);
    assertTrue(released.getBoolean(muted)); // the mixed clip's player takes the muted one's place
    assertTrue(app.view("nxt_btn").isEnabled());
    app.click("nxt_btn");
    // The next screen receives the mixed file's path, not the source clip's.
    assertEquals(target.targetFile.getPath(), app.current().getIntent().getStringExtra("video_path"));
    assertEquals(3 << 20, post(app, "9000001504", "Voice over").size);
    app.close();
  }

  @Test
  public void aPressTooSoonAfterAShortOneGivesNothingToMix() throws Exception {
    AppDriver app = openCamera("9000001507");
    pick(app, clip("61", 2 << 20, 3_000_000));
    app.run(1500).click("voice_add_btn").await(VoiceOverActivity.class, 3000);
    hold(app, 500); // under a second: nothing is kept
    hold(app, 1500); // within three seconds of the last start: nothing starts
    app.click("voice_btn");
    // With nothing kept from either press, the mix is refused with this dialog message.
    assertEquals("Please record your voice first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    app.close();
  }

  /** Holds the record button down for that long (on the device's clock). */
  private static void hold(AppDriver app, long millis) {
    View button = app.view("record_button");
    long t = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    // Idling the main looper advances the uptime clock, so the up event comes millis after the
    // down event; both events share the down time t.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
  }

  @Test
  public void twelveMiBAndTenMbpsDecideCompressionAndBitrate() throws Exception {
    AppDriver app = openCamera("9000001505");
    // (12 << 20) - 1 = 12,582,911 bytes is one byte under the threshold. It is not compressed even
    // at 20 Mbps, so size alone decides whether to compress.
    assertFalse(expect(app, clip("51", (12 << 20) - 1, 20_000_000)));
    // For an uncompressed pick, uriPath holds the file path taken from the _data column.
    assertTrue(Variables.uriPath.toString().endsWith("/DCIM/clip51.mp4"));
    // Exactly 12 MiB at exactly 10 Mbps gets compression and the higher 3,600,000 target.
    assertTrue(expect(app, clip("52", 12 << 20, 10_000_000)));
    assertEquals(3_600_000, TargetMedia.DEFAULT_VIDEO_BITRATE);
    // For a compressed pick, uriPath keeps the content uri.
    assertEquals("content://media/external/video/media/52", Variables.uriPath.toString());
    // 9,999,999 bit/s is one under 10 Mbps, which gives the lower 1,800,000 target.
    assertTrue(expect(app, clip("53", 12 << 20, 9_999_999)));
    assertEquals(1_800_000, TargetMedia.DEFAULT_VIDEO_BITRATE);
    // a clip whose metadata names no bitrate counts as a low one
    Uri unrated = clip("54", 12 << 20, 20_000_000);
    // Only the content uri's bitrate is overwritten with null; the path entry keeps 20 Mbps.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), unrated),
        MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
    // Zeroing the value first proves that 1,800,000 afterwards was set by this pick and not left
    // over from the one above.
    TargetMedia.DEFAULT_VIDEO_BITRATE = 0;
    assertTrue(expect(app, unrated));
    assertEquals(1_800_000, TargetMedia.DEFAULT_VIDEO_BITRATE);
    // a file uri: no provider tells the size, the file's length does
    Uri file = Uri.fromFile(write(new File(Environment.getExternalStorageDirectory(), "big.mp4"), 13 << 20));
    media(file, 12_000_000);
    assertTrue(expect(app, file));
    // At 1 MiB and with no size column, the pick is not compressed.
    assertFalse(expect(app, clip("bare", 1 << 20, 2_000_000))); // a provider without a size column
    app.close();
  }

  /** Picks the clip, then leaves the preview; whether it was to be compressed. */
  private static boolean expect(AppDriver app, Uri clip) {
    // Here the default is false, so only an extra set to true counts as compression.
    boolean compress = pick(app, clip).getIntent().getBooleanExtra("compressor", false);
    // Goback returns to the camera, so the next pick starts from the same screen.
    app.click("Goback").await(CameraActivity.class, 3000);
    return compress;
  }

  @Test
  public void recordingStopsAtFifteenSecondsAndDoneNeedsMoreThanThree() throws Exception {
    // Set to 5000 before opening, so the check below proves that opening the camera sets it to
    // 15000.
    Variables.recording_duration = 5000;
    AppDriver app = openCamera("9000001506");
    CameraActivity camera = (CameraActivity) app.current();
    assertEquals(15000, Variables.recording_duration);
    app.click("done_button");
    // Done before any recording only shows this toast.
    assertEquals("File is not ready to move next screen please wait....", ShadowToast.getTextOfLatestToast());
    app.click("captureVideo");
    app.until(() -> camera.getSec_passed() >= 2, 20000);
    app.click("captureVideo");
    // After about 2 s of recording, Done stays disabled; it needs more than three seconds.
    assertFalse(app.view("done").isEnabled());
    app.click("captureVideo");
    // The resumed recording stops by itself at the limit, which enables the upload panel;
    // sec_passed counts 15 across both segments.
    app.until(() -> app.view("uploadpanel").isEnabled(), 20000);
    assertEquals(15, camera.getSec_passed());
    assertTrue(app.view("done").isEnabled());
    // A press after the automatic stop leaves the upload panel enabled.
    app.click("captureVideo");
    assertTrue(app.view("uploadpanel").isEnabled());
    app.close();
  }
}

package com.dalvatix.khabriya.utils;

import android.net.Uri;
import android.os.Environment;

/**
 * Values shared between screens. Written in Java so Kotlin callers read them as plain statics
 * (uriPath is nullable and is read without a check after a null is stored).
 */
public class Variables {

    /** Tab MainActivity shows on resume: 0 videos (finishes on pause), 1 news, 3 live TV. */
    public static int navigation = 0;

    /** 1 when the login screen was opened from the OTP screen, so back just finishes it. */
    public static int navigationHandle = 0;

    /** Set after a successful withdrawal so the chain of reward screens closes. */
    public static boolean screenUpdate = false;

    /** The clip chosen or recorded, handed from the camera to the preview and voice-over screens. */
    public static Uri uriPath;

    /** Longest recording in ms. */
    public static long max_recording_duration = 15000;

    /** Length of the current recording in ms (set from max_recording_duration). */
    public static long recording_duration = max_recording_duration;

    /** Shortest recording in ms that can be posted. */
    public static long min_time_recording = 3000;

    /** The app's own folder in external storage (needs no storage permission). */
    private static final String root = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.dalvatix.khabriya/files/";

    /** Videos the user keeps. */
    public static String app_showing_folder = root + "Khabriya/";

    /** Working files (compressed and muxed clips), hidden from galleries. */
    public static String app_hided_folder = root + ".HideKhabriya/";

    /** Videos saved as drafts. */
    public static String draft_app_folder = root + "Draft/";
}

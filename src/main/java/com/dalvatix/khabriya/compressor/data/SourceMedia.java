package com.dalvatix.khabriya.compressor.data;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * A media file to transform: its uri, size in bytes, duration in seconds and tracks. Whoever fills
 * it in calls notifyChange() when done, which tells its observers.
 */
@SuppressWarnings("deprecation")
public class SourceMedia extends Observable {
    public Uri uri;
    public long size;
    public float duration;
    public List<MediaTrackFormat> tracks = new ArrayList<>();

    public void notifyChange() {
        setChanged();
        notifyObservers();
    }
}

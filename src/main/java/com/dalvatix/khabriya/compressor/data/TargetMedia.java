package com.dalvatix.khabriya.compressor.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file a transformation writes and one TargetTrack per source track.
 */
public class TargetMedia {
    /**
     * Bits per second the video track is re-encoded at. CameraActivity lowers it for large picked
     * files.
     */
    public static int DEFAULT_VIDEO_BITRATE = 5_000_000;

    public File targetFile;
    public final List<TargetTrack> tracks = new ArrayList<>();

    private TranscodingConfigPresenter configPresenter;

    void setConfigPresenter(TranscodingConfigPresenter configPresenter) {
        this.configPresenter = configPresenter;
    }

    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
    }

    /** One target track per source track, configured by the bound config presenter (a new one if none). */
    public void setTracks(List<MediaTrackFormat> sourceTracks) {
        TranscodingConfigPresenter presenter =
                configPresenter != null ? configPresenter : new TranscodingConfigPresenter(this);
        tracks.clear();
        for (MediaTrackFormat sourceTrack : sourceTracks) {
            tracks.add(presenter.createTargetTrack(sourceTrack));
        }
    }

    public int getIncludedTrackCount() {
        int count = 0;
        for (TargetTrack track : tracks) {
            if (track.getShouldInclude()) {
                count++;
            }
        }
        return count;
    }
}

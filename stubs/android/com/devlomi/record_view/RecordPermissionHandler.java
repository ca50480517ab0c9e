// Stand-in for the RecordView library (not served): asked on every press; false means no recording starts.
package com.devlomi.record_view;

public interface RecordPermissionHandler {
    boolean isPermissionGranted();
}

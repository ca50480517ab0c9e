// Stand-in for the RecordView library (not served): what a RecordView tells about a press-and-hold
// recording on its RecordButton.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    /** The finger slid left past the cancel bound. */
    void onCancel();

    /** The finger was lifted; recordTime in ms. limitReached is false: no time limit is set. */
    void onFinish(long recordTime, boolean limitReached);

    /** The finger was lifted within a second, and less than a second is not allowed. */
    void onLessThanSecond();
}

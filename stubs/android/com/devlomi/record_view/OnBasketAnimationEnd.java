// Stand-in for the RecordView library (not served): called when a cancelled recording has been thrown
// away (this stand-in does not animate it, so right after onCancel).
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}

// Stand-in for the RecordView library (not served): a click on the RecordButton that is not a touch
// (performClick, e.g. from accessibility); touches record.
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}

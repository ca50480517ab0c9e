// Stand-in for the RecordView library (not served): the button that records while pressed. It hands its
// touches to the RecordView set with setRecordView, which raises the listener's calls.
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RecordButton extends ImageView {
    private RecordView recordView;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        setOnClickListener(listener::onClick);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordView.press(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.slide(event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                recordView.release();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.cancel();
                break;
            default:
                break;
        }
        return true;
    }
}

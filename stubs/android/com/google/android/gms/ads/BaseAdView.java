// Stand-in for the Google Mobile Ads SDK (the ads service is absent here): what the banner views share.
// A load finds no ad: the listener set at that moment on the view hears onAdFailedToLoad with a
// no-fill error, posted on the main looper (so a listener set right after loadAd hears it too).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdListener adListener;
    private final Runnable noFill = () -> {
        if (adListener != null) {
            adListener.onAdFailedToLoad(
                    new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show.", "com.google.android.gms.ads"));
        }
    };

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    protected void requestAd() {
        MAIN.removeCallbacks(noFill);
        MAIN.post(noFill);
    }

    /** Drops a pending answer and the listener. */
    public void destroy() {
        MAIN.removeCallbacks(noFill);
        adListener = null;
    }
}

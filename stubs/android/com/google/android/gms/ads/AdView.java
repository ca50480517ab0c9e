// Stand-in for the Google Mobile Ads SDK (the ads service is absent here): a banner that loads no ad
// and tells its listener there is none (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        requestAd();
    }

    /** Nothing is shown, so there is nothing to resume. */
    public void resume() {
    }

    /** Nothing is shown, so there is nothing to pause. */
    public void pause() {
    }
}

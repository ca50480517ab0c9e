// Stand-in for the Google Mobile Ads SDK (the ads service is absent here): an Ad Manager banner that
// loads no ad and tells its listener there is none (see BaseAdView).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.BaseAdView;

public class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdManagerAdRequest request) {
        requestAd();
    }
}

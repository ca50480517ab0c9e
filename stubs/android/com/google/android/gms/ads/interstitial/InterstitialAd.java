// Stand-in for the Google Mobile Ads SDK (the ads service is absent here): the callers only name the type
// of a field; no interstitial is ever served.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}

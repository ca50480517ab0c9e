// Stand-in for the Google Mobile Ads SDK (the ads service is absent here): a banner request.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

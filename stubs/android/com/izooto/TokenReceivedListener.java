// Stand-in for the iZooto push SDK (not served): the listener iZooto.deliverToken reaches.
package com.izooto;

public interface TokenReceivedListener {
    void onTokenReceived(String token);
}

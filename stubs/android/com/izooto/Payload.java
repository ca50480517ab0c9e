// Stand-in for the iZooto push SDK (not served): a received notification, as iZooto.deliverNotification
// hands it to the app.
package com.izooto;

public class Payload {
    private final String fetchURL;

    public Payload(String fetchURL) {
        this.fetchURL = fetchURL;
    }

    public String getFetchURL() {
        return fetchURL;
    }
}

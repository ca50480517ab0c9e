// Stand-in for the iZooto push SDK (not served): the listener iZooto.deliverNotification and
// iZooto.openNotification reach.
package com.izooto;

public interface NotificationHelperListener {
    void onNotificationReceived(Payload payload);

    void onNotificationOpened(String data);
}

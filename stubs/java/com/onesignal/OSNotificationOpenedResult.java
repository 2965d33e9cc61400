// Stand-in for OneSignal's opened-notification result (its servers are not reachable here);
// public constructor so a caller can build one for OneSignal.fireNotificationOpened.
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}

// Stand-in for the OneSignal push SDK, v4 API (its servers are not reachable here): init, tags
// kept in memory, a device state without a server id, and the opened-notification handler, which
// fireNotificationOpened (for tests and host runs) calls as an opened push would.
package com.onesignal;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    /** Tags sent with sendTag, by key. */
    public static final Map<String, String> tags = new ConcurrentHashMap<>();
    private static OSNotificationOpenedHandler openedHandler;

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    /** No server registers this device, so the state has no user id. */
    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(null);
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** Not in the SDK: delivers an opened notification to the handler, if one is set. */
    public static void fireNotificationOpened(OSNotificationOpenedResult result) {
        if (openedHandler != null) openedHandler.notificationOpened(result);
    }
}

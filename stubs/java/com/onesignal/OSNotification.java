// Stand-in for OneSignal's received notification (its servers are not reachable here): carries
// the additional data a push would bring; public constructor so a caller can build one.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}

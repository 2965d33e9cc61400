// Stand-in for the ads wrapper (no ad server here): ad settings, ignored here.
package com.ads.control.config;

import java.util.List;

public class AperoAdConfig {
    public void setMediationProvider(int provider) {
    }

    public void enableAdjust(String token, String eventName) {
    }

    public void setListDeviceTest(List<String> devices) {
    }
}

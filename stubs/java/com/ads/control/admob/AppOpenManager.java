// Stand-in for the ads wrapper (no ad server here): AdMob app-open resume ads, none shown here.
package com.ads.control.admob;

public class AppOpenManager {
    private static final AppOpenManager INSTANCE = new AppOpenManager();

    public static AppOpenManager getInstance() {
        return INSTANCE;
    }

    public void enableAppResume() {
    }

    public void disableAppResumeWithActivity(Class<?> activityClass) {
    }
}

// Stand-in for the ads wrapper (no ad server here): the base Application holding the ad config.
package com.ads.control.application;

import android.app.Application;

import com.ads.control.config.AperoAdConfig;

import java.util.ArrayList;
import java.util.List;

public class AdsMultiDexApplication extends Application {
    protected AperoAdConfig aperoAdConfig = new AperoAdConfig();
    protected List<String> listTestDevice = new ArrayList<>();
}

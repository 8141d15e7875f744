/*
 * Starts AppsFlyer tracking when an instance is built: the constructor initializes the shared
 * AppsFlyerLib instance with a dev key and no conversion listener, then starts it.
 */
package com.syverel.sanguo.overseas.SDK;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

public class AppsflyerSDK {

    public AppsflyerSDK(Activity activity) {
        initAppsflyer(activity);
    }

    private void initAppsflyer(Activity activity) {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, activity);
        AppsFlyerLib.getInstance().start(activity);
    }
}

// Stand-in for Xiaomi's GetApps referrer listener (not served): AppsFlyer needs the type present.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}

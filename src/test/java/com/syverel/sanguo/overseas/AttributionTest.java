package com.syverel.sanguo.overseas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The real AppsFlyer library, started by MainActivity, in a JVM of its own (AppsFlyer starts once
 * a JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @Test
    public void launchStartsAppsFlyerWithTheKey() throws InterruptedException {
        AppsFlyerLib.getInstance().setDebugLog(true);
        // As on a device that installed the app from Play; AppsFlyer reads the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setInstallSourceInfo("com.syverel.sanguo.overseas", "com.android.vending", "com.android.vending");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // AppsFlyer prepares its launch request on its own threads, with the key masked but for its
        // first and last letter.
        String launch = "\"appsflyerKey\":\"Y" + "*".repeat("YOUR_APPSFLYER_DEV_KEY".length() - 2) + "Y\"";
        for (int i = 0; i < 400 && !logged(launch); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(logged(launch));
        assertEquals(1, activity.getSharedPreferences("appsflyer-data", 0).getInt("appsFlyerCount", 0));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("AppsFlyer_6.12.2").stream().anyMatch(item -> item.msg.contains(text));
    }
}

// Stand-in for IronSource's rewarded video service (IronSource with this API is not served): a
// plain local ad that loads at once and plays at once. Callbacks come on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static RewardedVideoManualListener listener;
    private static boolean available;
    /** The user the next views are credited to; a server-side reward would carry it. */
    private static String dynamicUserId;

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener manualListener) {
        listener = manualListener;
    }

    /**
     * Starts a new session with no ad loaded.
     */
    public static void init(Activity activity, String appKey, InitializationListener initListener, AD_UNIT... adUnits) {
        available = false;
        onMainThread(initListener::onInitializationComplete);
    }

    public static void loadRewardedVideo() {
        onMainThread(() -> {
            available = true;
            listener.onRewardedVideoAdReady();
            listener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static void setDynamicUserId(String userId) {
        dynamicUserId = userId;
    }

    /**
     * Plays the ad at the default placement.
     */
    public static void showRewardedVideo() {
        onMainThread(() -> {
            available = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
            listener.onRewardedVideoAdClosed();
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

/*
 * Drives IronSource rewarded video in manual-load mode and reports its events to the JS layer
 * through JSBridge.callJS. initIronSource must run first: it registers the listener, then
 * initializes, and init completion sets initOK and starts the first load. Ready or available sends
 * rewardVideoLoadComplete, closing sends closeVideo and starts another load, and ended or rewarded
 * sends videoSuccess once per view. The static videoSuccessSent flag ties those callbacks
 * together, and showRewardVideo does nothing unless a video is available.
 */
package com.syverel.sanguo.overseas.SDK;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.syverel.sanguo.overseas.JSBridge;

import org.json.JSONObject;

public class IronSourceSDK {
    /**
     * Created lazily, and the listener callbacks reach the same object through getInstance.
     */
    static private IronSourceSDK ironSourceInstance;
    /**
     * Stays false until initialization completes, which blocks loadRewardVideo from loading before
     * then.
     */
    static private boolean initOK;
    /**
     * Cleared when a video opens and set when videoSuccess is sent, so one view sends it once.
     */
    static private boolean videoSuccessSent;

    static public IronSourceSDK getInstance() {
        if (ironSourceInstance == null) {
            ironSourceInstance = new IronSourceSDK();
        }

        return ironSourceInstance;
    }

    public void initIronSource(Activity activity) {

        String appKey = "YOUR_IRONSOURCE_APP_KEY";

        // Registered before IronSource.init, so the load started in onInitializationComplete
        // already reports to this listener.
        IronSource.setManualLoadRewardedVideo( new RewardedVideoManualListener() {

            @Override
            public void onRewardedVideoAdReady() {
                // This and an availability change to true send the same event, so JS can receive
                // rewardVideoLoadComplete twice for one load.
                try {
                    JSONObject message = new JSONObject();
                    message.put("action", "rewardVideoLoadComplete");
                    JSONObject data = new JSONObject();
                    data.put("event", "rewardVideoLoadComplete");

                    message.put("data", data);
                    JSBridge.callJS(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Reset on each opening, so every view can send videoSuccess once.
                videoSuccessSent = false;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                try {
                    JSONObject message = new JSONObject();
                    message.put("action", "closeVideo");
                    JSONObject data = new JSONObject();
                    data.put("event", "closeVideo");

                    message.put("data", data);
                    JSBridge.callJS(message);
                    // Starts the next load, subject to loadRewardVideo's checks on initialization
                    // and availability.
                    IronSourceSDK.getInstance().loadRewardVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {//加载状态改变
                // A change to unavailable sends nothing.
                if (available) {
                    try {
                        JSONObject message = new JSONObject();
                        message.put("action", "rewardVideoLoadComplete");
                        JSONObject data = new JSONObject();
                        data.put("event", "rewardVideoLoadComplete");

                        message.put("data", data);
                        JSBridge.callJS(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdStarted() {

            }

            @Override
            public void onRewardedVideoAdEnded() {
                // Ended or rewarded, whichever comes first, sends videoSuccess for the view.
                if (videoSuccessSent) {
                    return;
                }
                videoSuccessSent = true;
                try {
                    JSONObject message = new JSONObject();
                    message.put("action", "videoSuccess");
                    JSONObject data = new JSONObject();
                    data.put("event", "videoSuccess");
                    message.put("data", data);
                    JSBridge.callJS(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Same guard as the ended callback, so whichever of the two fires second returns
                // here.
                if (videoSuccessSent) {
                    return;
                }
                videoSuccessSent = true;
                try {
                    JSONObject message = new JSONObject();
                    message.put("action", "videoSuccess");
                    JSONObject data = new JSONObject();
                    data.put("event", "videoSuccess");
                    message.put("data", data);
                    JSBridge.callJS(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }
        });

        IronSource.init(activity, appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {//加载状态
                // Set before the first load, since loadRewardVideo checks it.
                initOK = true;
                IronSourceSDK.getInstance().loadRewardVideo();
            }
        }, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    public boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * The user id is set just before showing. If no video is available, nothing is shown and
     * nothing is sent to JS.
     */
    public void showRewardVideo(String userId) {
        if (isRewardedVideoAvailable()) {
            IronSource.setDynamicUserId(userId);
            IronSource.showRewardedVideo();
        }
    }

    public void loadRewardVideo() {
        // Skips loading when a video is already available or before initialization completes.
        if (!isRewardedVideoAvailable() && initOK) {
            IronSource.loadRewardedVideo();
        }
    }
}

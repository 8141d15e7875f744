/*
 * Links the game's page in a WebView with the ad and billing SDKs in both directions. Page calls
 * arrive on the @JavascriptInterface methods, which mostly pass the request on to IronSourceSDK or
 * GoogleSDK on the UI thread. The activity and WebView sit in static fields set by the
 * constructor. So callJS needs a JSBridge to have been built first, and it uses whichever one was
 * built last.
 */
package com.syverel.sanguo.overseas;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.syverel.sanguo.overseas.SDK.GoogleSDK;
import com.syverel.sanguo.overseas.SDK.IronSourceSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page's JS object "JSBridge". Native results reach the page's onNativeMessage through callJS.
 */
public class JSBridge {
    private static final String TAG = "JSBridge";
    private static Activity activity;
    private static WebView webView;

    public JSBridge(Activity activity, WebView webView) {
        JSBridge.activity = activity;
        JSBridge.webView = webView;
    }

    /**
     * Calls onNativeMessage(message) in the page, on the UI thread.
     */
    public static void callJS(JSONObject message) {
        Log.d(TAG, "callJS " + message);
        // The message's JSON text becomes a JS object literal, so the page gets an object rather
        // than a string. The post lets callJS be called from any thread, since evaluateJavascript
        // needs the UI thread.
        activity.runOnUiThread(() -> webView.evaluateJavascript("onNativeMessage(" + message + ")", null));
    }

    @JavascriptInterface
    public void showRewardVideo(String userId) {
        activity.runOnUiThread(() -> IronSourceSDK.getInstance().showRewardVideo(userId));
    }

    @JavascriptInterface
    public boolean isRewardedVideoAvailable() {
        // Runs on the WebView's JavaScript thread and reads IronSourceSDK directly, without the
        // UI-thread hop the other calls make.
        return IronSourceSDK.getInstance().isRewardedVideoAvailable();
    }

    /**
     * skuIds is a JSON array of product ids.
     */
    @JavascriptInterface
    public void getSkuPrice(String skuIds) throws JSONException {
        JSONArray array = new JSONArray(skuIds);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
        connectGooglePay(ids, GoogleSDK.googleType.GETPRICE);
    }

    @JavascriptInterface
    public void pay(String skuId) {
        connectGooglePay(Collections.singletonList(skuId), GoogleSDK.googleType.PAY);
    }

    @JavascriptInterface
    public void queryHistory() {
        connectGooglePay(new ArrayList<>(), GoogleSDK.googleType.QUERY);
    }

    @JavascriptInterface
    public void consume() {
        activity.runOnUiThread(() -> GoogleSDK.getInstance().consume());
    }

    private void connectGooglePay(List<String> skuIds, GoogleSDK.googleType type) {
        activity.runOnUiThread(() -> GoogleSDK.getInstance().connectGooglePay(activity, skuIds, type));
    }
}

/*
 * Robolectric tests that launch MainActivity, take the JSBridge object its WebView exposes, and
 * call it as the page would. The test thread is the main thread, so JSBridge's runOnUiThread work
 * runs at once, while anything the SDKs post waits until the main looper is idled. What reached
 * the page is read back from JSBridge's callJS log lines and checked against the WebView's last
 * evaluated script.
 */
package com.syverel.sanguo.overseas;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.syverel.sanguo.overseas.playstore.StandInBillingClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives each job from MainActivity through JSBridge, as the page's JS would, and reads what
 * reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LOADED = "rewardVideoLoadComplete";
    private static final String VERIFY = "googleVerifyOrder";

    private MainActivity activity;
    private WebView webView;
    private JSBridge bridge;
    /**
     * How many JSBridge log lines sent() has already read, so that each message is returned only
     * once.
     */
    private int seen;
    /** What the page got while the app started. */
    private List<JSONObject> launched;

    @Before
    public void launch() throws JSONException {
        // The prices carry a currency symbol and a grouping comma so the price test can check that
        // they reach the page as plain numbers, with US$1,234.50 arriving as 1234.50. The reset
        // comes before the launch because the client's data is static.
        StandInBillingClient.reset(new String[] {"gem_small", "US$0.99", "USD"},
                new String[] {"gem_big", "US$1,234.50", "USD"});
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (JSBridge) shadowOf(webView).getJavascriptInterface("JSBridge");
        // Reading the launch messages here keeps them out of each test's first sent(); only the
        // rewarded-video test looks at them.
        launched = sent();
    }

    /**
     * The messages that reached the page since the last call, in order.
     */
    private List<JSONObject> sent() throws JSONException {
        // Idling first runs the callJS posts and whatever else the SDKs queued, so their messages
        // are logged before they are read.
        shadowOf(getMainLooper()).idle();
        List<JSONObject> messages = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JSBridge");
        for (ShadowLog.LogItem item : logs.subList(seen, logs.size())) {
            messages.add(new JSONObject(item.msg.substring("callJS ".length())));
        }
        seen = logs.size();
        if (!messages.isEmpty()) {
            String last = logs.get(seen - 1).msg.substring("callJS ".length());
            // Each evaluation replaces the last one, so only the newest message can be matched
            // with what the WebView ran.
            assertEquals("onNativeMessage(" + last + ")", shadowOf(webView).getLastEvaluatedJavascript());
        }
        return messages;
    }

    private static List<String> actions(List<JSONObject> messages) throws JSONException {
        List<String> actions = new ArrayList<>();
        for (JSONObject message : messages) {
            // Each message must repeat its action as data.event.
            assertEquals(message.getString("action"), message.getJSONObject("data").getString("event"));
            actions.add(message.getString("action"));
        }
        return actions;
    }

    private JSONObject onlyVerifyOrder() throws JSONException {
        List<JSONObject> messages = sent();
        assertEquals(asList(VERIFY), actions(messages));
        return messages.get(0).getJSONObject("data");
    }

    private long logged(String tag, String text) {
        // Counts matches over the whole run, not just since the last sent().
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void launchShowsThePageWithTheBridge() throws Exception {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        // read() gives the first byte, or -1 at end of file, so the asset must exist and begin
        // with a non-zero byte.
        assertTrue(activity.getAssets().open("index.html").read() > 0);
    }

    @Test
    public void analyticsStartsAppLogWithTheConfig() {
        // AppLog's start line must be logged under this tag exactly once per launch.
        assertEquals(1, logged("AppLog------->: ", "appId=YOUR_APPLOG_APP_ID, channel=your_channel"));
    }

    @Test
    public void rewardedVideoLoadsShowsAndLoadsTheNext() throws JSONException {
        // Each ad load reaches the page as two rewardVideoLoadComplete messages, both at launch
        // and after every view.
        assertEquals(asList(LOADED, LOADED), actions(launched));
        assertTrue(bridge.isRewardedVideoAvailable());

        bridge.showRewardVideo("u1");
        shadowOf(getMainLooper()).runOneTask(); // the ad plays; the next one is not loaded yet
        assertFalse(bridge.isRewardedVideoAvailable());
        bridge.showRewardVideo("u1"); // none is ready: nothing is shown
        // Only the first request played, and its messages are followed by the reload's two.
        assertEquals(asList("videoSuccess", "closeVideo", LOADED, LOADED), actions(sent()));
        assertTrue(bridge.isRewardedVideoAvailable());

        bridge.showRewardVideo("u1"); // each view sends its videoSuccess once
        assertEquals(asList("videoSuccess", "closeVideo", LOADED, LOADED), actions(sent()));
    }

    @Test
    public void pricesFollowTheRequestOrder() throws JSONException {
        bridge.getSkuPrice("[\"gem_small\", \"unknown\", \"gem_big\"]");
        List<JSONObject> messages = sent();
        assertEquals(asList("getSkuPrice"), actions(messages));
        JSONObject data = messages.get(0).getJSONObject("data");
        // Prices are keyed by request position, so the unknown id at position 1 leaves no price1.
        // The count covers only the two products found.
        assertEquals(2, data.getInt("count"));
        assertEquals("0.99", data.getString("price0"));
        assertFalse(data.has("price1"));
        assertEquals("1234.50", data.getString("price2"));
        assertEquals("USD", data.getString("currencyCode"));

        bridge.getSkuPrice("[\"unknown\"]");
        // When no requested id is known, no message is sent at all.
        assertEquals(0, sent().size());
    }

    @Test
    public void buyIsUnpaidUnlessTheTestPays() throws JSONException {
        bridge.pay("gem_small");
        // Without payNextFlow the flow ends cancelled, which reaches the page as code 1; an
        // unknown product ends the same way.
        assertEquals(1, onlyVerifyOrder().getInt("code"));
        bridge.pay("unknown");
        assertEquals(1, onlyVerifyOrder().getInt("code"));

        StandInBillingClient.payNextFlow();
        bridge.pay("gem_small");
        JSONObject order = onlyVerifyOrder();
        assertEquals(0, order.getInt("code"));
        // Order and token numbers count the paid flows since reset, so the first one is 1.
        assertEquals("GPA.STANDIN-1", order.getString("order_id"));
        assertEquals("USD", order.getString("currency_type"));
        // currency_amount keeps the formatted price, unlike the plain number that getSkuPrice
        // sends.
        assertEquals("US$0.99", order.getString("currency_amount"));
        assertEquals(1, order.getInt("status"));
        assertEquals("com.syverel.sanguo.overseas", order.getString("package_name"));
        assertEquals("token-1", order.getString("purchase_token"));
        assertEquals("gem_small", order.getString("product_id"));
    }

    @Test
    public void queryHistorySendsEachOwnedPurchaseOnce() throws JSONException {
        bridge.getSkuPrice("[\"gem_small\", \"gem_big\"]");
        StandInBillingClient.payNextFlow();
        bridge.pay("gem_small");
        // Each sent() here takes the paid order's message, leaving only the history query's
        // messages for the check below.
        sent();
        StandInBillingClient.payNextFlow();
        bridge.pay("gem_big");
        sent();

        bridge.queryHistory();
        List<JSONObject> messages = sent();
        assertEquals(asList(VERIFY, VERIFY), actions(messages));
        assertEquals("token-1", messages.get(0).getJSONObject("data").getString("purchase_token"));
        assertEquals("gem_big", messages.get(1).getJSONObject("data").getString("product_id"));
        assertEquals("USD", messages.get(1).getJSONObject("data").getString("currency_type"));
    }

    @Test
    public void consumeFreesTheProductAndReconnects() throws JSONException {
        StandInBillingClient.payNextFlow();
        bridge.pay("gem_small");
        assertEquals(0, onlyVerifyOrder().getInt("code"));
        // The number of successful GooglePay connections logged so far.
        long connections = logged("GoogleSDK", "连接到GooglePay成功");

        bridge.consume();
        StandInBillingClient.payNextFlow();
        bridge.pay("gem_small");
        assertEquals(0, onlyVerifyOrder().getInt("code"));
        // Code 0 shows that consume freed gem_small, which would otherwise answer
        // ITEM_ALREADY_OWNED. The count shows that the second pay connected exactly once more.
        assertEquals(connections + 1, logged("GoogleSDK", "连接到GooglePay成功"));
    }

    @Test
    public void ownedProductAndEmptyHistorySendNothing() throws JSONException {
        bridge.queryHistory();
        assertEquals(0, sent().size());

        StandInBillingClient.payNextFlow();
        bridge.pay("gem_small");
        sent();
        StandInBillingClient.payNextFlow();
        // StandInBillingClient checks ownership before payment, so the paid flag set above stays
        // on until the next reset.
        bridge.pay("gem_small"); // still owned: ITEM_ALREADY_OWNED with no purchases
        assertEquals(0, sent().size());
    }
}

/*
 * Sets up the screen: a JavaScript-enabled WebView whose page can call JSBridge, then starts
 * AppLogSDK, AppsflyerSDK and IronSourceSDK with this activity.
 */
package com.syverel.sanguo.overseas;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.syverel.sanguo.overseas.SDK.AppLogSDK;
import com.syverel.sanguo.overseas.SDK.AppsflyerSDK;
import com.syverel.sanguo.overseas.SDK.IronSourceSDK;

/**
 * Launcher: shows the game's page in a WebView with the JSBridge attached, then starts the SDKs.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl because the WebView exposes a newly added interface only from the
        // next page load.
        webView.addJavascriptInterface(new JSBridge(this, webView), "JSBridge");
        setContentView(webView);
        webView.loadUrl("file:///android_asset/index.html");

        new AppLogSDK(this);
        new AppsflyerSDK(this);
        IronSourceSDK.getInstance().initIronSource(this);
    }
}

package com.syverel.sanguo.overseas.SDK;

import android.app.Activity;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;

/**
 * Constructing this class starts AppLog. The instance keeps no state.
 */
public class AppLogSDK {
    public AppLogSDK(Activity activity) {
        initDataRanger(activity);
    }

    private void initDataRanger(Activity activity) {
        //接入方填写自己的appid和channel (渠道号)。
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "your_channel");
        config.setAbEnable(true); //if you will use AB TestSDK, please set true
        config.setEnablePlay(true); //if you will use visual heatmap, please set true
        config.setLogger(new ILogger() {
            public void log(String msg, Throwable e) {
                Log.d("AppLog------->: " ,"" + msg);
            }
        }); //enable SDK log
        // The picker is built from the same config it is attached to, so the config has to exist
        // first.
        config.setPicker(new Picker(activity.getApplication(), config));
        config.setAutoTrackEnabled(true); // enable auto_track
        config.setH5CollectEnable(false);
        // This is a static AppLog setting and is applied before AppLog.init, which comes last.
        AppLog.setEncryptAndCompress(true);   //加密压缩
        config.setAutoStart(true);   //自动采集
        AppLog.init(activity, config);
    }
}

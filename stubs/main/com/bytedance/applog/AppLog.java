// Stand-in for ByteDance AppLog (not served by any registry here): it keeps the start settings and
// reports the start through the config's logger; it sends nothing anywhere.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    private static boolean encryptAndCompress;
    private static InitConfig config;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        if (config.getLogger() != null) {
            config.getLogger().log("AppLog started: appId=" + config.getAid() + ", channel="
                    + config.getChannel() + ", encryptAndCompress=" + encryptAndCompress, null);
        }
    }
}

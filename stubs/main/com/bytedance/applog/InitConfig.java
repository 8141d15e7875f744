// Stand-in for ByteDance AppLog's start settings (AppLog is not served by any registry here).
// The setters keep their values.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

/**
 * Only aid, channel and logger are read back; the other setters store flags nothing uses, whereas
 * AppLog's turn those features on or off.
 */
public class InitConfig {
    private final String aid;
    private final String channel;
    private boolean abEnable;
    private boolean enablePlay;
    private ILogger logger;
    private Picker picker;
    private boolean autoTrackEnabled;
    private boolean h5CollectEnable;
    private boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setPicker(Picker picker) {
        this.picker = picker;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setH5CollectEnable(boolean h5CollectEnable) {
        this.h5CollectEnable = h5CollectEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}

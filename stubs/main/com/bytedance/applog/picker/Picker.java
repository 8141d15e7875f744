// Stand-in for ByteDance AppLog's visual heat-map picker (AppLog is not served by any registry
// here). It shows nothing.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {
    }
}

// Stand-in for ByteDance AppLog's logger callback (AppLog is not served by any registry here).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}

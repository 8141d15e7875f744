// Stand-in for IronSource's init callback (IronSource with this API is not served).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}

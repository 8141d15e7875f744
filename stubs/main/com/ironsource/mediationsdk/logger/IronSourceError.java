// Stand-in for IronSource's error type (IronSource with this API is not served): the stand-in ad
// service never fails.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}

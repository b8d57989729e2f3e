// Stand-in for the MobileAppTracker attribution SDK: init makes the one tracker, and each call is logged under the tag "MobileAppTracker".
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Calls only log here; the real SDK reports them to its attribution servers.
 */
public class MobileAppTracker {
  private static final String TAG = "MobileAppTracker";
  private static MobileAppTracker instance = null;

  public static void init(Context context, String advertiserId, String conversionKey) {
    Log.i(TAG, "init " + advertiserId + " " + conversionKey);
    instance = new MobileAppTracker();
  }

  public static MobileAppTracker getInstance() {
    return instance;
  }

  public void setGoogleAdvertisingId(String adId, boolean isLimitAdTrackingEnabled) {
    Log.i(TAG, "setGoogleAdvertisingId " + adId + " " + isLimitAdTrackingEnabled);
  }

  public void setAndroidId(String androidId) {
    Log.i(TAG, "setAndroidId " + androidId);
  }

  public void setDeviceId(String deviceId) {
    Log.i(TAG, "setDeviceId " + deviceId);
  }

  public void setMacAddress(String macAddress) {
    Log.i(TAG, "setMacAddress " + macAddress);
  }

  public void setReferralSources(Activity activity) {
    Log.i(TAG, "setReferralSources");
  }

  public void measureSession() {
    Log.i(TAG, "measureSession");
  }

  public void setUserId(String userId) {
    Log.i(TAG, "setUserId " + userId);
  }
}

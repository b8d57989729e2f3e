// Stand-in for the Chartboost ad SDK: logs each call under the tag "Chartboost".
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Only logs each call and ignores its activity; Chartboost's SDK starts and shows ads.
 */
public class Chartboost {
  public static void startWithAppId(Activity activity, String appId, String appSignature) {
    Log.i("Chartboost", "startWithAppId " + appId + " " + appSignature);
  }

  public static void onCreate(Activity activity) {
    Log.i("Chartboost", "onCreate");
  }

  public static void onStart(Activity activity) {
    Log.i("Chartboost", "onStart");
  }

  public static void onStop(Activity activity) {
    Log.i("Chartboost", "onStop");
  }

  public static void onDestroy(Activity activity) {
    Log.i("Chartboost", "onDestroy");
  }
}

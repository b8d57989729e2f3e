// Stand-in for the Adjust attribution SDK: logs each call under the tag "Adjust".
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Adjust {
  public static void onResume(Activity activity) {
    Log.i("Adjust", "onResume");
  }

  public static void onPause() {
    Log.i("Adjust", "onPause");
  }

  public static void trackEvent(String eventToken, Map<String, String> parameters) {
    Log.i("Adjust", "trackEvent " + eventToken + " " + parameters);
  }
}

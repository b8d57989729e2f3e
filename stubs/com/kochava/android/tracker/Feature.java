// Stand-in for the Kochava attribution SDK's tracker: logs each call under the tag "Kochava".
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Feature {
  public Feature(Context context, String appId) {
    Log.i("Kochava", "Feature " + appId);
  }

  public static void enableDebug(boolean debug) {
    Log.i("Kochava", "enableDebug " + debug);
  }

  public void linkIdentity(Map<String, String> identity) {
    Log.i("Kochava", "linkIdentity " + identity);
  }
}

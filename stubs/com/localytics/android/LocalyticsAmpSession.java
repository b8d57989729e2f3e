// Stand-in for the Localytics analytics SDK's session: logs each call under the tag "Localytics".
package com.localytics.android;

import android.content.Context;
import android.util.Log;

public class LocalyticsAmpSession {
  public LocalyticsAmpSession(Context context) {
    Log.i("Localytics", "LocalyticsAmpSession");
  }

  public void open() {
    Log.i("Localytics", "open");
  }

  public void upload() {
    Log.i("Localytics", "upload");
  }

  public void detach() {
    Log.i("Localytics", "detach");
  }

  public void close() {
    Log.i("Localytics", "close");
  }
}

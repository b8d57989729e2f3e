// Stand-in for the MobileAppTracker SDK's install referrer receiver: logs the referrer under the tag "MobileAppTracker".
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("MobileAppTracker", "referrer " + intent.getStringExtra("referrer"));
  }
}

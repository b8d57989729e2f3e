// Stand-in for the Kochava SDK's install referrer receiver: logs the referrer under the tag "Kochava".
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralCapture extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("Kochava", "referrer " + intent.getStringExtra("referrer"));
  }
}

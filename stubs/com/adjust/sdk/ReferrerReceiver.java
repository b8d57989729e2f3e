// Stand-in for the Adjust SDK's install referrer receiver: logs the referrer under the tag "Adjust".
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("Adjust", "referrer " + intent.getStringExtra("referrer"));
  }
}

package com.obterex.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;
import com.kochava.android.tracker.ReferralCapture;
import com.mobileapptracker.Tracker;

/**
 * Referral broadcast receiver, which forwards the install referrer
 * broadcast to Adjust, MobileAppTracker and Kochava.
 */
public class FPMInstallReferrerReceiver extends BroadcastReceiver {
  /**
   * The same referrer intent goes, in order, to Adjust, MobileAppTracker and Kochava, each through
   * a new receiver instance. It uses only the given context, not FPMController.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // Adjust
    ReferrerReceiver adjustReceiver = new ReferrerReceiver();
    adjustReceiver.onReceive(context, intent);
    
    // MobileAppTracker
    Tracker matTracker = new Tracker();
    matTracker.onReceive(context, intent);
    
    // Kochava
    ReferralCapture kochavaReceiver = new ReferralCapture();
    kochavaReceiver.onReceive(context, intent);
    
  }
}

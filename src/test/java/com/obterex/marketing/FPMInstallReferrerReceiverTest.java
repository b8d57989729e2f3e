/*
 * Sends the store's install-referrer broadcast and checks that the referrer string reaches the
 * Adjust, MobileAppTracker and Kochava receivers, each of which logs it as referrer <value> under
 * its own tag; idling the main looper delivers the broadcast.
 */
package com.obterex.marketing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FPMInstallReferrerReceiverTest {
  @Test
  public void installReferrerReachesEachSdk() {
    Context context = RuntimeEnvironment.getApplication();
    context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra("referrer", "utm_source=store"));
    shadowOf(Looper.getMainLooper()).idle();
    for (String sdk : new String[] {"Adjust", "MobileAppTracker", "Kochava"}) {
      assertEquals("referrer utm_source=store", ShadowLog.getLogsForTag(sdk).get(0).msg);
    }
  }
}

/*
 * Runs the plug-in end to end as a game would, for reading rather than asserting. A local config
 * server answers setup, MainActivity comes up under Robolectric, and the Unity-side calls follow
 * in a game's order. It ends with a scheduled alarm fired at once to post its notification, and
 * all Android logging is echoed to standard output.
 */
package com.obterex.fruitscoot;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.obterex.localnotification.LocalNotification;
import com.obterex.marketing.FPMarketing4Unity;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The plug-in run as a game runs it: Robolectric plays Android, this class plays Unity's part.
 * An example, not a test: run it with mvn -q test -Dtest=UnityHostExample and read the log.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  @Test
  public void run() throws Exception {
    // Port 0 lets the system pick a free port, which getAddress then reads back to build the
    // config URL.
    HttpServer server = ConfigServer.start(0, "stubs/configserver");
    System.setProperty("fpm.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/getconfig");
    ShadowLog.stream = System.out;

    // Android: the device's id, then the launch.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1d5e7b8a60");

    // Unity's calls, in a game's order.
    FPMarketing4Unity.setGameObjectName("FPMarketing");
    FPMarketing4Unity.init(activity);
    FPMarketing4Unity.onStart();
    FPMarketing4Unity.onResume();
    FPMarketing4Unity.setUserId("player-1");
    FPMarketing4Unity.setup("g1", "dev");
    // Setup finishes asynchronously after the HTTP round trip. This polls for up to 10 seconds,
    // idling the main looper every 10 ms, until Unity receives onFPMarketingSetupFinished; on a
    // timeout it simply carries on.
    long end = System.currentTimeMillis() + 10000;
    while (!ShadowLog.getLogsForTag("Unity").toString().contains("onFPMarketingSetupFinished")
        && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    activity.GetAndroidId();
    activity.getAndroidGoogleID();
    activity.getMacAddress();
    activity.ShowDialog("Quit", "Leave the game?", "OK", "Cancel");
    shadowOf(Looper.getMainLooper()).idle();
    LocalNotification.startAlarm("Lives full", "Fruit ready", "Your lives are full again", 60);

    // Android: the alarm goes off.
    AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    // Sends the alarm's PendingIntent now instead of waiting the 60 seconds; the idle then
    // delivers it.
    shadowOf(alarms).getNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    // The first notification after launch is expected under id 1.
    Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    System.out.println("Notification posted: " + n.extras.getString(Notification.EXTRA_TITLE)
        + " / " + n.extras.getString(Notification.EXTRA_TEXT));
    server.stop(0);
  }
}

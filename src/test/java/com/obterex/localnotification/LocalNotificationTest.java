/*
 * Checks scheduling through LocalNotification against Robolectric's alarm and notification
 * managers. Alarms are scheduled with a delay in seconds, and firing one posts a notification.
 * Clearing removes both posted notifications and pending alarms. Ids stay distinct and clearable
 * after the static counter is reset, as a process restart would reset it.
 */
package com.obterex.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.obterex.fruitscoot.MainActivity;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
  private MainActivity activity;
  private ShadowAlarmManager alarms;
  private NotificationManager notifications;

  @Before
  public void launch() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Fires the earliest alarm at once and idles, so its broadcast is handled before the test looks
   * for a notification.
   */
  private void fireNextAlarm() throws Exception {
    alarms.getNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void alarmPostsNotificationThatOpensUnity() throws Exception {
    long before = System.currentTimeMillis();
    LocalNotification.startAlarm("Lives full", "Fruit ready", "Come back and play", 60);
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // A 60-second delay must give an RTC_WAKEUP time of now plus 60000 ms, bounded by the clock
    // read before and after the call.
    assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

    fireNextAlarm();
    Notification n = shadowOf(notifications).getNotification(1);
    assertEquals("Fruit ready", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Come back and play", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("Lives full", n.tickerText.toString());
    assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
        n.getSmallIcon().getResId());
    // Tapping the notification must open Unity's proxy activity.
    assertEquals(UnityPlayerProxyActivity.class.getName(),
        shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void clearCancelsNotificationsAndAlarmsAndRestartsIds() throws Exception {
    // Delay 0 is fired at once, which leaves one posted notification while the alarms for b and c
    // stay pending.
    LocalNotification.startAlarm("a", "A", "first", 0);
    fireNextAlarm();
    LocalNotification.startAlarm("b", "B", "second", 60);
    LocalNotification.startAlarm("c", "C", "third", 120);
    assertEquals(1, shadowOf(notifications).size());

    LocalNotification.clearAllNotifications();
    assertEquals(0, shadowOf(notifications).size());
    assertNull(alarms.peekNextScheduledAlarm());

    LocalNotification.startAlarm("d", "D", "fourth", 60);
    assertEquals("custom://1",
        shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getDataString());
  }

  @Test
  public void idsOutliveProcessRestart() {
    LocalNotification.startAlarm("a", "A", "first", 60);
    ReflectionHelpers.setStaticField(LocalNotification.class, "alarmId", 0); // the process restarts
    LocalNotification.startAlarm("b", "B", "second", 120);
    // With alarmId back at 0, the second alarm still gets its own intent; an equal intent would
    // replace the first alarm and leave only one.
    assertEquals(2, alarms.getScheduledAlarms().size());

    ReflectionHelpers.setStaticField(LocalNotification.class, "alarmId", 0);
    LocalNotification.clearAllNotifications();
    // Clear must still find both alarms even though the counter reads 0.
    assertNull(alarms.peekNextScheduledAlarm());
  }
}

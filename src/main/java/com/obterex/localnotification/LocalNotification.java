/*
 * Schedules one-time notifications and shows them when they fall due. startAlarm takes a new
 * number from a counter kept in shared preferences and registers an RTC_WAKEUP alarm whose
 * broadcast comes back to onReceive, which builds and posts the notification.
 * clearAllNotifications removes the notifications on screen, cancels the alarms numbered 1 up to
 * the stored counter, and resets the counter. Both static methods read
 * UnityPlayer.currentActivity, so a Unity activity must exist when they are called.
 */
package com.obterex.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.Calendar;

public class LocalNotification extends BroadcastReceiver
{
	/**
	 * Each notification is posted under this single id, so a newer one replaces the one still
	 * shown.
	 */
	private final static int ID_NOTIFICATION = 1;
	/**
	 * Counts the alarms scheduled since the last clearAllNotifications, so ids run from 1 to
	 * alarmId. It is kept in the preferences too, so a restarted process goes on from it.
	 */
	private static int alarmId = 0;
	private static final String PREFS_NAME = "com.obterex.localnotification";
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

	public static void startAlarm(String name, String title, String text, int secondsFromNow)
	{
		Activity act = UnityPlayer.currentActivity;
		Log.v("Unity", "startAlarm...");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Example: secondsFromNow 90 at 10:00:00 gives an alarm time of 10:01:30, in wall-clock
		// milliseconds.
		c.add (Calendar.SECOND, secondsFromNow);
		
		long alarmTime = c.getTimeInMillis();
		Log.v("Unity", "alarm time +" + secondsFromNow);

		SharedPreferences prefs = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		alarmId = prefs.getInt("alarmId", 0) + 1;
		// commit writes synchronously, so the next startAlarm or clearAllNotifications reads the
		// new count.
		prefs.edit().putInt("alarmId", alarmId).commit();
		
		AlarmManager am = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(act, LocalNotification.class);
		// All alarms use request code 0, and extras are ignored when PendingIntents are compared,
		// so the distinct data and action keep each alarm from replacing the one before it.
		alarmIntent.setData(Uri.parse("custom://" + alarmId));
		alarmIntent.setAction(String.valueOf(alarmId));
		alarmIntent.putExtra("name", name);
		alarmIntent.putExtra("title", title);
		alarmIntent.putExtra("text", text);
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(act, 0, alarmIntent, 0));
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("Unity", "Alarm Recieved!");
		Bundle extras = intent.getExtras();

		String contentTitle = (String)extras.get("title"); 
		String contentText = (String)extras.get("text"); 
		String contentTicker = (String)extras.get("name"); 

		// Intent to unity player
		Intent unityIntent = new Intent(context, UnityPlayerProxyActivity.class);
		// The fixed request code with FLAG_UPDATE_CURRENT makes all notifications share one
		// PendingIntent to the Unity activity, refreshed on each use.
		PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, unityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Push
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
		builder.setContentIntent(contentIntent);
		builder.setTicker(contentTicker);
		builder.setContentText(contentText);
		builder.setContentTitle(contentTitle);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		Resources res = context.getResources();
		// The small icon is found at run time by the drawable name app_icon in this package.
		builder.setSmallIcon(res.getIdentifier("app_icon", "drawable", context.getPackageName())); 

		builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(ID_NOTIFICATION, builder.build());
	}

	public static void clearAllNotifications()
	{
		Log.v("Unity", "clearAllNotifications");
		Activity act = UnityPlayer.currentActivity;
		NotificationManager nm = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll(); 
		SharedPreferences prefs = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		alarmId = prefs.getInt("alarmId", 0);
		if (alarmId>0){
			AlarmManager am = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
			for (int id=1; id<=alarmId; id++)
			{
				Intent alarmIntent = new Intent(act, LocalNotification.class);
				alarmIntent.setData(Uri.parse("custom://" + id));
				alarmIntent.setAction(String.valueOf(id));
				am.cancel(PendingIntent.getBroadcast(act, 0, alarmIntent, 0));
			}
			alarmId = 0;
			prefs.edit().putInt("alarmId", 0).commit();
		}


	}
}

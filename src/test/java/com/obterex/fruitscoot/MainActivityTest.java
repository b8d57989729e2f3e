/*
 * Checks the game activity's bridge to Unity under Robolectric. Each test launches a fresh
 * MainActivity, calls one of its Unity-facing methods, then reads back the UnitySendMessage calls,
 * which UnityPlayer here records as log lines under the tag Unity. Dialog tests idle the main
 * looper before looking, because the dialog and its button handlers run there.
 */
package com.obterex.fruitscoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;

  @Before
  public void launch() {
    // setup() drives the activity through create, start and resume, so anything done at launch,
    // such as the toast, has already happened.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * Each entry reads UnitySendMessage <object>.<method>(<message>); for example, AppManager with
   * clickOkButton and an empty message gives UnitySendMessage AppManager.clickOkButton().
   */
  private static List<String> unityMessages() {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
      messages.add(item.msg);
    }
    return messages;
  }

  private AlertDialog showDialog() {
    activity.ShowDialog("Quit", "Leave the game?", "OK", "Cancel");
    // Runs what ShowDialog posted to the main thread; without it, getLatestDialog could still give
    // null or an earlier dialog.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
    return dialog;
  }

  @Test
  public void launchShowsToastAndBecomesUnitysActivity() {
    assertEquals("Fruit Scoot", ShadowToast.getTextOfLatestToast());
    // The check is for the same object, not just an equal one: the activity must have made itself
    // UnityPlayer.currentActivity when it was created.
    assertSame(activity, UnityPlayer.currentActivity);
  }

  @Test
  public void okSendsClickOkAndFinishes() {
    showDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(unityMessages().contains("UnitySendMessage AppManager.clickOkButton()"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void cancelButtonAndBackPressSendClickCancle() {
    AlertDialog dialog = showDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertTrue(unityMessages().contains("UnitySendMessage AppManager.clickCancleButton()"));

    // Clearing the log makes the next check prove that the back press itself sent the cancel
    // message, not the earlier button click.
    ShadowLog.clear();
    dialog = showDialog();
    dialog.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertTrue(unityMessages().contains("UnitySendMessage AppManager.clickCancleButton()"));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void closeDialogDismissesOnce() {
    AlertDialog dialog = showDialog();
    activity.CloseDialog();
    assertFalse(dialog.isShowing());
    // A second close with no dialog showing must neither throw nor count as a button click.
    activity.CloseDialog();
    assertFalse(unityMessages().toString().contains("AppManager.click"));
  }

  @Test
  public void androidIdGoesToAppManager() {
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    activity.GetAndroidId();
    assertTrue(unityMessages().contains("UnitySendMessage AppManager.acceptAndroidID(a1b2c3)"));
  }

  @Test
  public void googleIdGoesToObteRexBI() throws Exception {
    activity.getAndroidGoogleID();
    // The advertising id client here returns one id per process, so asking again gives the value
    // the activity sent.
    String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
    assertTrue(unityMessages().contains("UnitySendMessage ObteRexBI.acceptGoogleID(" + id + ")"));
  }

  @Test
  public void macAddressOrNullTextGoesToObteRexBI() {
    activity.getMacAddress();
    assertTrue(unityMessages().contains("UnitySendMessage ObteRexBI.acceptMacAddress(02:00:00:00:00:00)"));

    // Replacing the connection info with one whose MAC is null checks that the activity then
    // passes the text null rather than failing.
    WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setMacAddress(null);
    shadowOf(wifi).setConnectionInfo(info);
    activity.getMacAddress();
    assertTrue(unityMessages().contains("UnitySendMessage ObteRexBI.acceptMacAddress(null)"));
  }
}

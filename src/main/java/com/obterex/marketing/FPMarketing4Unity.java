/*
 * Static bridge for Unity that forwards init, setup, user-id and lifecycle calls to
 * ObterexMarketing and reports the setup result to a Unity game object by name.
 */
package com.obterex.marketing;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class FPMarketing4Unity {
  private static String logTag = "FPMarketing Unity";
  /**
   * Empty until setGameObjectName is called; the setup callback uses whatever name is set when it
   * completes.
   */
  private static String gameObjectName = "";

  public static void setGameObjectName(String aGameObjName) {
    if (gameObjectName != aGameObjName) {
      gameObjectName = aGameObjName;
    }
  }

  public static void init(Activity aActivity) {
    Log.i(logTag, "Obterex marketing init will called");
    ObterexMarketing.init(aActivity);
  }

  public static void setup(String aGameid, String aEnviron) {
    // The version is fixed at "1.0". Only FPMErrorNone sends "true"; every other result, including
    // a partial setup, sends "false" to onFPMarketingSetupFinished.
    ObterexMarketing.setup(aGameid, aEnviron, "1.0", new ObterexMarketing.FPMarketingSetupHandler() {
      @Override
      public void onComplete(FPMError err) {
        if (err == FPMError.FPMErrorNone) {
          Log.i(logTag, "ObterexMarketing Unity setup successfully!");
          UnityPlayer.UnitySendMessage(gameObjectName, "onFPMarketingSetupFinished", "true");
        } else {
          Log.e(logTag, "ObterexMarketing Unity setup failed!");
          UnityPlayer.UnitySendMessage(gameObjectName, "onFPMarketingSetupFinished", "false");
        }
      }
    });
  }

  public static void setUserId(String aFpid) {
    ObterexMarketing.setUserId(aFpid);
  }

    /**
     * UI lifecycle.
     */
  public static void onStart() {
    ObterexMarketing.onStart();
  }
  public static void onStop() {
    ObterexMarketing.onStop();
  }
  public static void onResume() {
    ObterexMarketing.onResume();
  }
  public static void onPause() {
    ObterexMarketing.onPause();
  }
  public static void onDestroy() {
    ObterexMarketing.onDestroy();
  }
}

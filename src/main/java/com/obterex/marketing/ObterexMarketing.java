/*
 * Gives callers an API with no instance to hold. Each method passes its arguments unchanged to the
 * shared FPMController and returns nothing, so any checking, state and ordering live in the
 * controller.
 */
package com.obterex.marketing;

import android.app.Activity;

/**
 * The marketing plug-in's static entry points. Each call hands on to FPMController.INSTANCE.
 */
public class ObterexMarketing {
  public interface FPMarketingSetupHandler {
    public void onComplete(FPMError err);
  }

  public static void init(Activity aActivity) {
    FPMController.INSTANCE.init(aActivity);
  }

  /**
   * The outcome comes back later through handler.onComplete with an FPMError, not as a return
   * value.
   */
  public static void setup(String gameid, String environ, String version, FPMarketingSetupHandler handler) {
    FPMController.INSTANCE.setup(gameid, environ, version, handler);
  }

  public static void setUserId(String fpid) {
    FPMController.INSTANCE.setUserId(fpid);
  }

  public static void onStart() {
    FPMController.INSTANCE.onStart();
  }
  public static void onStop() {
    FPMController.INSTANCE.onStop();
  }
  public static void onResume() {
    FPMController.INSTANCE.onResume();
  }
  public static void onPause() {
    FPMController.INSTANCE.onPause();
  }
  public static void onDestroy() {
    FPMController.INSTANCE.onDestroy();
  }
}

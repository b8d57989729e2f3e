/*
 * Coordinates five marketing services (MobileAppTracker, Chartboost, Kochava, Localytics and
 * Adjust) for one host activity. init stores the activity and fresh status records, and must come
 * before any other call because every method reads those records. setup loads the config through
 * FPMConfigHelper and starts each service the config enables, then replays FPMMessageQueue.
 * Lifecycle and user-id calls that arrive before a service is set up are queued as typed
 * FPMMessage entries and handled by processPendingEvents. Once a service is set up, later calls go
 * straight to its SDK. All state lives in the single INSTANCE.
 */
package com.obterex.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kochava.android.tracker.Feature;
import com.localytics.android.LocalyticsAmpSession;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FPMController handles all marketing services.
 */
public enum FPMController {
  /**
   * The enum's single constant, so every caller shares the same status records, SDK handles, user
   * id and config.
   */
  INSTANCE;

  /**
   * Name of the private SharedPreferences file that holds oldUserKey, read by loadBoolean and
   * written by saveBoolean.
   */
  private static final String preferencesName = "com.obterex.marketing";
  /**
   * Set to true by trackAdjustUser on its first sending pass, so later passes skip the Adjust
   * event unless adjustSendEventEveryTime is true.
   */
  private static final String oldUserKey = "KEY_IS_OLD_USER";

  // marketing service status
  private ServiceStatus matStatus;
  private ServiceStatus chartboostStatus;
  private ServiceStatus kochavaStatus;
  private ServiceStatus localyticsStatus;
  private ServiceStatus adjustStatus;

  private static final String logTag = "FPMController";

  /**
   * Host activity from init; setup checks it for null before doing anything else.
   */
  private Activity activity = null;
  private MobileAppTracker matTracker = null;
  private Feature kochavaFeature = null;
  private LocalyticsAmpSession localyticsSession = null;
  /**
   * Adjust event token from config; while it is null, trackAdjustUser still marks the user old but
   * sends nothing.
   */
  private String adjustEventToken = null;
  /**
   * When true, every trackAdjustUser call sends the event, not only the first one recorded in
   * preferences.
   */
  private boolean adjustSendEventEveryTime = false;

  // fpid, set by `setUserId`
  private String fpid;
  // current game id, set by `setup`
  private String gameId;
  // current environment, set by `setup`
  private String environment;
  // configurations, set by `setup`
  private JSONObject configurations;

  /**
   * Creates fresh status records that start enabled and not set up, so calling it again resets
   * every service to pending until setup runs again.
   */
  public void init(Activity activity) {
    this.activity = activity;

    matStatus = new ServiceStatus("MobileAppTraker");
    chartboostStatus = new ServiceStatus("Chartboost");
    kochavaStatus = new ServiceStatus("Kochava");
    localyticsStatus = new ServiceStatus("Localytics");
    adjustStatus = new ServiceStatus("Adjust");
  }

  public Activity getActivity() {
    return activity;
  }
  
  /**
   * Reports each service in one of three states, in the same order setup starts them: disabled by
   * config, enabled with setupDone still false (logged as an error), or set up.
   */
  private void logModuleStatuses() {
    if (!matStatus.enabled) {
      Log.i(logTag, "<MobileAppTracker not enabled>");
    } else if (!matStatus.setupDone) {
      Log.e(logTag, "<MobileAppTracker setup failed>");
    } else {
      Log.i(logTag, "<MobileAppTracker setup ok>");
    }

    if (!chartboostStatus.enabled) {
      Log.i(logTag, "<Chartboost not enabled>");
    } else if (!chartboostStatus.setupDone) {
      Log.e(logTag, "<Chartboost setup failed>");
    } else {
      Log.i(logTag, "<Chartboost setup ok>");
    }

    if (!kochavaStatus.enabled) {
      Log.i(logTag, "<Kochava not enabled>");
    } else if (!kochavaStatus.setupDone) {
      Log.e(logTag, "<Kochava setup failed>");
    } else {
      Log.i(logTag, "<Kochava setup ok>");
    }

    if (!localyticsStatus.enabled) {
      Log.i(logTag, "<Localytics not enabled>");
    } else if (!localyticsStatus.setupDone) {
      Log.e(logTag, "<Localytics setup failed>");
    } else {
      Log.i(logTag, "<Localytics setup ok>");
    }

    if (!adjustStatus.enabled) {
      Log.i(logTag, "<Adjust not enabled>");
    } else if (!adjustStatus.setupDone) {
      Log.e(logTag, "<Adjust setup failed>");
    } else {
      Log.i(logTag, "<Adjust setup ok>");
    }
  }

  /**
   * configurations is only assigned when setup's config load succeeds.
   */
  public void checkStatus() {
    Log.i(logTag, "------------------------------");
    Log.i(logTag, "-- Check ObterexMarketing status --");
    Log.i(logTag, "-- " + environment + " Mode --");
    Log.i(logTag, " ");
    Log.i(logTag, "##### ObterexMarketing summary:");
    logModuleStatuses();
    Log.i(logTag, " ");
    Log.i(logTag, "##### ObterexMarketing config:");
    Log.i(logTag, configurations.toString());
    Log.i(logTag, "------------------------------");
  }

  /**
   * Track a marketing event. Currently does nothing.
   * @param event the marketing event type
   * @param parameters string keys and string values
   */
  public void trackEvent(FPMEvent event, Dictionary<String, String> parameters) {
  }

  /**
   * Setup FPMarketing.
   * @param gameid your game id
   * @param environ your game environment
   * @param version your game version
   * @param handler setup callback
   */
  public void setup(String gameid, String environ, String version, final ObterexMarketing.FPMarketingSetupHandler handler) {
    // Without init there is no activity to hand to the SDKs, so the handler gets
    // FPMErrorSetupFailed and no field is changed.
    if (activity == null) {
      Log.e(logTag, "Please do initialize first.");
      handler.onComplete(FPMError.FPMErrorSetupFailed);
      return;
    }
    // gameId and environment are stored before the config load, so they hold the new values even
    // if loading fails.
    gameId = gameid;
    environment = environ;
    // Any value other than exactly "production" only logs a reminder; setup continues the same
    // way.
    if (!"production".equals(environ)) {
      Log.i(
          logTag,
          "ObterexMarketing is running in " + environ +
          " environment for developing. " +
          "Don't forget to set the environment to `production` before publishing!");
    }
    // All service setup, the queue replay and the handler call happen inside this listener, not
    // after loadConfig returns.
    FPMConfigHelper.sharedInstance().loadConfig(
        gameid,
        environ,
        version,
        new FPMConfigHelper.OnLoadConfigFinishedListener() {
          @Override
          public void onLoadConfigFinished(int configErr, JSONObject configSet) {
            // On a load error no service is started and queued messages stay in the queue; the
            // handler gets FPMErrorLoadConfigFailed.
            if (configErr != FPMConfigHelper.FPCONFIG_ERR_NONE) {
              handler.onComplete(FPMError.FPMErrorLoadConfigFailed);
            } else {
              // init services
              Log.i(logTag, configSet.toString());
              INSTANCE.configurations = configSet;

              // Each service has its own try block, so a missing or mistyped key in one section
              // only skips that service. Its status stays enabled and not set up, which hasError
              // later counts as a failure.
              try {
                JSONObject matConfig = configSet.getJSONObject("mobile_app_tracker");
                if (matConfig.getBoolean("enabled")) {
                  FPMController.this.initMobileAppTracker(
                      matConfig.getString("advertiser_id"),
                      matConfig.getString("conversion_key"));
                } else {
                  // A disabled service is ignored by hasError, and its queued messages are removed
                  // without action.
                  INSTANCE.matStatus.enabled = false;
                }
              } catch (JSONException e) {
                Log.e(logTag,"Error load config items for MobileAppTracker.");
              }

              try {
                JSONObject cbConfig = configSet.getJSONObject("chartboost");
                if (cbConfig.getBoolean("enabled")) {
                  FPMController.this.initChartboost(
                      cbConfig.getString("app_id"),
                      cbConfig.getString("signature"));
                } else {
                  INSTANCE.chartboostStatus.enabled = false;
                }
              } catch (JSONException e) {
                Log.e(logTag,"Error load config items for Chartboost.");
              }

              try {
                JSONObject kochavaConfig = configSet.getJSONObject("kochava");
                if (kochavaConfig.getBoolean("enabled")) {
                  FPMController.this.initKochava(kochavaConfig.getString("app_id"));
                } else {
                  INSTANCE.kochavaStatus.enabled = false;
                }
              } catch (JSONException e) {
                Log.e(logTag,"Error load config items for Kochava.");
              }
              try {
                JSONObject localyticsConfig = configSet.getJSONObject("localytics");
                if (localyticsConfig.getBoolean("enabled")) {
                  FPMController.this.initLocalytics();
                } else {
                  INSTANCE.localyticsStatus.enabled = false;
                }
              } catch (JSONException e) {
                Log.e(logTag,"Error load config items for Localytics.");
              }
              try {
                JSONObject adjustConfig = configSet.getJSONObject("adjust");
                if (adjustConfig.getBoolean("enabled")) {
                  // Both keys are read before initAdjust runs, so a missing
                  // is_send_event_every_time leaves Adjust not set up, even when event_token is
                  // present.
                  FPMController.this.initAdjust(adjustConfig.getString("event_token"),adjustConfig.getBoolean("is_send_event_every_time"));
                } else {
                  INSTANCE.adjustStatus.enabled = false;
                }
              } catch (JSONException e) {
                Log.e(logTag,"Error load config items for Adjust.");
              }
              // The replay runs after every service block, so each queued message reaches its
              // service if that service finished setup; messages for other services are removed
              // unhandled.
              FPMController.this.processPendingEvents();

              // check setup result
              if (!matStatus.hasError() && !chartboostStatus.hasError()
                  && !kochavaStatus.hasError() && !localyticsStatus.hasError()
                  && !adjustStatus.hasError()) {
                // FPMErrorNone only when no enabled service lacks setupDone; for example, Kochava
                // enabled but missing app_id makes hasError true and gives
                // FPMErrorSetupIncompletely.
                handler.onComplete(FPMError.FPMErrorNone);
              } else {
                handler.onComplete(FPMError.FPMErrorSetupIncompletely);
              }
            }
          }
        }
    );
  }

  /**
   * Initialize Mobile App Tracker.
   * @param advertiserId advertiser id
   * @param conversionKey conversion key
   */
  private void initMobileAppTracker(String advertiserId, String conversionKey) {
    // matTracker is taken from MobileAppTracker.getInstance right after init, and the lifecycle
    // and replay methods use it.
    MobileAppTracker.init(activity.getApplicationContext(), advertiserId, conversionKey);
    matTracker = MobileAppTracker.getInstance();
    // The Google Play Services advertising-id lookup cannot run on the main thread, so it runs
    // here and sets the Google id when it returns. If Play Services is unavailable, the thread
    // sets the Android id instead; IO and repairable errors are ignored.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
          matTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());

        } catch (IOException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
          matTracker.setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

        } catch (GooglePlayServicesRepairableException e) {
        }
      }
    }).start();
    // Set immediately rather than waiting for the background lookup, which may finish later.
    matTracker.setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    
    TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    matTracker.setDeviceId(telephonyManager.getDeviceId());
    // A null WifiManager or connection info is caught here, so a missing MAC address does not stop
    // setup.
    try {
      WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
      matTracker.setMacAddress(wm.getConnectionInfo().getMacAddress());
    } catch (NullPointerException e) {
    }
    matStatus.setupDone = true;
    Log.i(logTag, "<Initialize MobileAppTracker done>");
  }

  /**
   * startWithAppId is called before onCreate. The setupDone flag set here is what lets onStart,
   * onStop, onDestroy and the queued start reach Chartboost.
   */
  private void initChartboost(String appId, String appSig) {
    Chartboost.startWithAppId(activity, appId, appSig);
    Chartboost.onCreate(activity);
    chartboostStatus.setupDone = true;
    Log.i(logTag, "<Initialize Chartboost done>");
  }

  /**
   * The Feature instance is kept for the linkIdentity calls in setUserId and processPendingEvents.
   */
  private void initKochava(String appId) {
    kochavaFeature = new Feature(activity, appId);
    Feature.enableDebug(true);
    kochavaStatus.setupDone = true;
    Log.i(logTag, "<Initialize Kochava done>");
  }

  /**
   * Opens and uploads once here; onResume then repeats open and upload, and onPause does detach,
   * close and upload.
   */
  private void initLocalytics() {
    localyticsSession = new LocalyticsAmpSession(activity.getApplicationContext());
    localyticsSession.open();
    localyticsSession.upload();
    localyticsStatus.setupDone = true;
    Log.i(logTag, "<Initialize Localytics done>");
  }
  /**
   * Makes no Adjust SDK call; it only stores the token and flag used by trackAdjustUser and marks
   * Adjust ready for onResume, onPause and the replay.
   */
  private void initAdjust(String eventToken, boolean sendEventEveryTime) {
    adjustStatus.setupDone = true;
    adjustEventToken = eventToken;
    adjustSendEventEveryTime = sendEventEveryTime;
    Log.i(logTag, "<Initialize Adjust done>");
  }

  /**
   * Process all the pending marketing events.
   */
  private void processPendingEvents() {
    // Drains the queue in FIFO order: each message is read with head, acted on only if its service
    // is set up, then always dequeued, so the loop ends and no message survives the pass.
    while (!FPMMessageQueue.INSTANCE.isEmpty()) {
      FPMMessage evt = FPMMessageQueue.INSTANCE.head();
      switch (evt.getType()) {
        case FPMMessageMatMeasureSession: {
          if (matStatus.setupDone) {
            Log.i(logTag, "Handle pending `MobileAppTracker.measureSession` event.");
            matTracker.setReferralSources(activity);
            matTracker.measureSession();
          }
          break;
        }
        case FPMMessageChartboostStart: {
          if (chartboostStatus.setupDone) {
            Log.i(logTag, "Handle pending `Chartboost.onStart` event.");
            Chartboost.onStart(activity);
          }
          break;
        }
        case FPMMessageAdjustResume: {
          if (adjustStatus.setupDone) {
            Log.i(logTag, "Handle pending `Adjust.onResume` event.");
            Adjust.onResume(activity);
          }
          break;
        }
        case FPMMessageMatSetUserId: {
          if (matStatus.setupDone) {
            Log.i(logTag, "Handle pending `Mobile App Tracking setUserId` event.");
            // fpid is read at replay time, so several queued set-user-id messages all use the
            // latest id passed to setUserId.
            matTracker.setUserId(fpid);
          }
          break;
        }
        case FPMMessageKochavaSetUserId: {
          if (kochavaStatus.setupDone) {
            Log.i(logTag, "Handle pending `Kochava setUserId` event.");
            Map<String, String> data = new HashMap<String, String>();
            data.put("userId", fpid);
            kochavaFeature.linkIdentity(data);
          }
          break;
        }case FPMMessageAdjustSetUserId: {
          if (adjustStatus.setupDone) {
            Log.i(logTag, "Handle pending `Adjust setUserId` event.");
            trackAdjustUser();
          }
          break;
        }
        default:
          break;
      }
      FPMMessageQueue.INSTANCE.dequeue();
    }
  }

  /**
   * Set current user id.
   * @param fpid current user id
   */
  public void setUserId(String fpid) {
    // fpid is stored first because queued messages carry only a type and read the id when
    // replayed. MobileAppTracker, Kochava and Adjust each get the id now if set up, or a queued
    // message otherwise; Chartboost and Localytics receive no user id.
    this.fpid = fpid;
    if (matStatus.setupDone) {
      matTracker.setUserId(fpid);
    } else {
      FPMMessageQueue.INSTANCE.enqueue(
          new FPMMessage(FPMMessageType.FPMMessageMatSetUserId));
    }
    if (kochavaStatus.setupDone) {
      Map<String, String> data = new HashMap<String, String>();
      data.put("userId", fpid);
      kochavaFeature.linkIdentity(data);
    } else {
      FPMMessageQueue.INSTANCE.enqueue(
          new FPMMessage(FPMMessageType.FPMMessageKochavaSetUserId));
    }
    if (adjustStatus.setupDone) {
      // May send nothing if the stored flag already marks this user as old.
      trackAdjustUser();
    } else {
      FPMMessageQueue.INSTANCE.enqueue(
          new FPMMessage(FPMMessageType.FPMMessageAdjustSetUserId));
    }
  }

  public String getGameId() {
    return gameId;
  }
  public String getFPID() {
    return fpid;
  }
  public String getEnvironment() {
    return environment;
  }
  public JSONObject getConfigurations() {
    return configurations;
  }

  /**
   * UI lifecycle.
   */
  public void onStart() {
    // A start that comes while the config is still loading is queued, so Chartboost still sees
    // onStart after its setup.
    Log.i(logTag, "Call onStart.");
    if (chartboostStatus.setupDone) {
      Chartboost.onStart(activity);
    } else {
      FPMMessageQueue.INSTANCE.enqueue(
          new FPMMessage(FPMMessageType.FPMMessageChartboostStart));
    }
  }
  public void onResume() {
    Log.i(logTag, "Call onResume.");
    // The matTracker null check is added to setupDone; if either check fails, a measureSession
    // message is queued instead.
    if (matStatus.setupDone && matTracker != null) {
      matTracker.setReferralSources(activity);
      matTracker.measureSession();
    } else {
      FPMMessageQueue.INSTANCE.enqueue(
          new FPMMessage(FPMMessageType.FPMMessageMatMeasureSession));
    }
    if (adjustStatus.setupDone) {
      Adjust.onResume(activity);
    } else {
      FPMMessageQueue.INSTANCE.enqueue(
          new FPMMessage(FPMMessageType.FPMMessageAdjustResume));
    }
    // Localytics has no message type, so a resume before setup is not replayed; initLocalytics
    // opens and uploads the session itself.
    if (localyticsStatus.setupDone) {
      localyticsSession.open();
      localyticsSession.upload();
    }
  }
  public void onPause() {
    Log.i(logTag, "Call onPause.");
    // Pause, stop and destroy are never queued; before setup they are ignored for every service.
    if (adjustStatus.setupDone) {
      Adjust.onPause();
    }
    if (localyticsStatus.setupDone) {
      // The session is detached and closed before uploading; the next onResume reopens the same
      // session object.
      localyticsSession.detach();
      localyticsSession.close();
      localyticsSession.upload();
    }
  }
  public void onStop() {
    Log.i(logTag, "Call onStop.");
    if (chartboostStatus.setupDone) {
      Chartboost.onStop(activity);
    }
  }
  public void onDestroy() {
    Log.i(logTag, "Call onDestroy.");
    if (chartboostStatus.setupDone) {
      Chartboost.onDestroy(activity);
    }
  }

  /**
   * Reads from the private "com.obterex.marketing" preferences file. A stored value that is not a
   * boolean reads as false.
   */
  private boolean loadBoolean(String key){
    // A missing key gives false, so a fresh install counts as a new user.
    SharedPreferences settings = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    boolean value = false;
    try {
      value = settings.getBoolean(key, false);
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
    Log.i(logTag, "value is "+value);
    return value;
  }
  private void saveBoolean(String key, boolean value) {
    SharedPreferences settings = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(key, value);
    // commit writes synchronously, so the old-user flag is stored before trackAdjustUser returns.
    editor.commit();
  }
  /**
   * Example: first call, flag false, so the event is sent with {fpid} and the flag is saved true;
   * second call with adjustSendEventEveryTime false, flag true, so nothing happens.
   */
  private void trackAdjustUser() {
    boolean oldUser = loadBoolean(oldUserKey);
    if (!oldUser || adjustSendEventEveryTime) {
      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("fpid", fpid);
      if (adjustEventToken != null) {
        Log.i(logTag, "Adjust tracking event: " + adjustEventToken + ", params: " + parameters.toString());
        Adjust.trackEvent(adjustEventToken, parameters);
      }
      saveBoolean(oldUserKey, true);
    }   
  }
}

/*
 * Tests FPMarketing4Unity together with FPMController and FPMConfigHelper against a local config
 * server that serves files from a temporary folder. Before each test a server starts,
 * fpm.config.url is pointed at it and the plug-in is initialised with a fresh MainActivity. Setup
 * then loads the config over HTTP, reports to the game object Marketing and hands calls on to the
 * service SDKs. The tests compare the log lines those SDKs write under their own tags.
 */
package com.obterex.marketing;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.fruitscoot.MainActivity;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FPMarketing4UnityTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private HttpServer server;

  @Before
  public void startServerAndInit() throws Exception {
    // The message queue is a singleton that outlives each test, so calls left queued by an earlier
    // test are drained first.
    while (!FPMMessageQueue.INSTANCE.isEmpty()) {
      FPMMessageQueue.INSTANCE.dequeue();
    }
    File dir = folder.getRoot();
    // Each variant is g1's config with one change; the text replacements take effect only while
    // g1-dev.json keeps exactly this spacing, and otherwise leave the copy unchanged.
    String g1 = new String(Files.readAllBytes(new File("stubs/configserver/g1-dev.json").toPath()), "UTF-8");
    write("g1", g1);
    write("every", g1.replace("\"is_send_event_every_time\": false", "\"is_send_event_every_time\": true"));
    JSONObject noKochava = new JSONObject(g1);
    noKochava.remove("kochava");
    write("nokochava", noKochava.toString());
    write("offkochava", g1.replace("\"enabled\": true, \"app_id\": \"kochava-app\"", "\"enabled\": false"));
    // Serves the temporary folder, so a game name maps to <name>-dev.json there.
    server = ConfigServer.start(0, dir.getPath());
    System.setProperty("fpm.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/getconfig");

    FPMarketing4Unity.setGameObjectName("Marketing");
    FPMarketing4Unity.init(Robolectric.buildActivity(MainActivity.class).setup().get());
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void write(String game, String config) throws Exception {
    Files.write(new File(folder.getRoot(), game + "-dev.json").toPath(), config.getBytes("UTF-8"));
  }

  private static List<String> logs(String tag) {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  /**
   * Polls for up to 10 seconds, idling the main looper every 10 ms so posted callbacks run, then
   * fails with timed out if the condition still does not hold.
   */
  private static void idleUntil(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  /** Runs Unity's setup and answers what the game object received. */
  private static String setup(String game) throws InterruptedException {
    // Clearing first makes get(0) the message from this setup.
    ShadowLog.clear();
    FPMarketing4Unity.setup(game, "dev");
    idleUntil(() -> !logs("Unity").isEmpty());
    return logs("Unity").get(0);
  }

  @Test
  public void setupSetsUpServicesAndReplaysQueuedCalls() throws Exception {
    FPMarketing4Unity.onStart();
    FPMarketing4Unity.onResume();
    FPMarketing4Unity.setUserId("u1");
    assertEquals("UnitySendMessage Marketing.onFPMarketingSetupFinished(true)", setup("g1"));
    assertTrue(logs("MobileAppTracker").containsAll(asList(
        "init 1001 mat-key", "measureSession", "setUserId u1")));
    assertTrue(logs("Chartboost").containsAll(asList(
        "startWithAppId cb-app cb-sig", "onCreate", "onStart")));
    assertTrue(logs("Kochava").containsAll(asList("Feature kochava-app", "linkIdentity {userId=u1}")));
    assertTrue(logs("Localytics").containsAll(asList("open", "upload")));
    assertTrue(logs("Adjust").containsAll(asList("onResume", "trackEvent adj-token {fpid=u1}")));
    assertTrue(FPMMessageQueue.INSTANCE.isEmpty());
  }

  @Test
  public void setUserIdAfterSetupSendsAdjustEventFirstTimeUnlessEveryTime() throws Exception {
    setup("g1");
    FPMarketing4Unity.setUserId("u2");
    FPMarketing4Unity.setUserId("u3");
    assertTrue(logs("MobileAppTracker").containsAll(asList("setUserId u2", "setUserId u3")));
    assertTrue(logs("Kochava").contains("linkIdentity {userId=u3}"));
    // With is_send_event_every_time false, only the first user id after setup sends an Adjust
    // event: u2 does, u3 does not.
    assertEquals(asList("trackEvent adj-token {fpid=u2}"), logs("Adjust"));
    assertTrue(FPMMessageQueue.INSTANCE.isEmpty());

    // setup clears the log, so Adjust lists only u4 and u5, both sent under the every variant.
    setup("every");
    FPMarketing4Unity.setUserId("u4");
    FPMarketing4Unity.setUserId("u5");
    assertEquals(asList("trackEvent adj-token {fpid=u4}", "trackEvent adj-token {fpid=u5}"),
        logs("Adjust"));
  }

  @Test
  public void lifecycleAfterSetupReachesServices() throws Exception {
    setup("g1");
    ShadowLog.clear();
    FPMarketing4Unity.onStart();
    FPMarketing4Unity.onResume();
    FPMarketing4Unity.onPause();
    FPMarketing4Unity.onStop();
    FPMarketing4Unity.onDestroy();
    // Once setup is done, each lifecycle call reaches the services at once, giving these logs in
    // this order.
    assertEquals(asList("onStart", "onStop", "onDestroy"), logs("Chartboost"));
    assertEquals(asList("setReferralSources", "measureSession"), logs("MobileAppTracker"));
    assertEquals(asList("onResume", "onPause"), logs("Adjust"));
    assertEquals(asList("open", "upload", "detach", "close", "upload"), logs("Localytics"));
    assertTrue(FPMMessageQueue.INSTANCE.isEmpty());
  }

  @Test
  public void checkStatusLogsSummaryAndConfig() throws Exception {
    setup("offkochava");
    ShadowLog.clear();
    FPMController.INSTANCE.checkStatus();
    List<String> log = logs("FPMController");
    assertTrue(log.containsAll(asList("-- dev Mode --", "<MobileAppTracker setup ok>",
        "<Chartboost setup ok>", "<Kochava not enabled>", "<Adjust setup ok>")));
    assertTrue(log.contains(FPMController.INSTANCE.getConfigurations().toString()));
  }

  @Test
  public void failedLoadsAndMissingEnabledSectionsReportFalse() throws Exception {
    // unknown has no file, so the server answers status 0; nokochava lacks its kochava section;
    // offkochava has that section disabled and still succeeds; with the server stopped, the load
    // fails.
    assertEquals("UnitySendMessage Marketing.onFPMarketingSetupFinished(false)", setup("unknown"));
    assertEquals("UnitySendMessage Marketing.onFPMarketingSetupFinished(false)", setup("nokochava"));
    assertEquals("UnitySendMessage Marketing.onFPMarketingSetupFinished(true)", setup("offkochava"));
    server.stop(0);
    assertEquals("UnitySendMessage Marketing.onFPMarketingSetupFinished(false)", setup("g1"));
  }

  @Test
  public void eachLoadConfigReachesItsOwnListener() throws Exception {
    // -1 marks a listener that has not been called yet; an array lets the lambdas store their
    // results.
    final int[] codes = {-1, -1, -1};
    FPMConfigHelper helper = FPMConfigHelper.sharedInstance();
    // Two loads in flight at once must each report to the listener passed with it.
    helper.loadConfig("g1", "dev", "1.0", (code, config) -> codes[0] = code);
    helper.loadConfig("unknown", "dev", "1.0", (code, config) -> codes[1] = code);
    idleUntil(() -> codes[0] != -1 && codes[1] != -1);
    assertEquals(FPMConfigHelper.FPCONFIG_ERR_NONE, codes[0]);
    assertEquals(FPMConfigHelper.FPCONFIG_ERR_INVALID_RESPONSE_DATA, codes[1]);

    server.stop(0);
    helper.loadConfig("g1", "dev", "1.0", (code, config) -> codes[2] = code);
    idleUntil(() -> codes[2] != -1);
    assertEquals(FPMConfigHelper.FPCONFIG_ERR_NETWORK_FAILED, codes[2]);
  }

  @Test
  public void unknownErrorCodeIsUnknown() {
    // 9 maps to FPMErrorUnknown, the result for a code with no matching error.
    assertEquals(FPMError.FPMErrorUnknown, FPMError.fromInt(9));
  }
}

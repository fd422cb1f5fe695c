/*
 * Starts MainActivity under Robolectric, gets the bridge token through Cordova's init prompt, then
 * sends DeviceDetail actions through the native JavaScript interface and checks the encoded
 * answers. launch runs before every test, so each test gets a fresh activity and token. exec needs
 * the token and bridge that launch stores. echo takes the JSON object out of a successful answer
 * to an echo call, so the tests can read its fields.
 */
package com.telrevio.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;

import java.io.File;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.plugins.DeviceDetail;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Launches the app as Android does and calls DeviceDetail the way the page does, through Cordova's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;
  private SystemWebView webView;
  private ExposedJsApi bridge;
  /**
   * Bridge token that exec passes with every call; it is read from the init prompt's answer in
   * launch.
   */
  private int secret;

  @Before
  public void launch() {
    // setup runs create, start and resume, so onCreate has loaded the start page and registered
    // the plugins before any test.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.findViewById(100);
    // The callback does nothing, because only the result string set on the prompt is read.
    JsPromptResult prompt = new JsPromptResult(result -> { });
    // Cordova's chrome client treats a prompt whose default text is gap_init:0 as the bridge
    // start, and it puts the token into the prompt result.
    shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/", "", "gap_init:0", prompt);
    // parseInt throws if the prompt was not answered, which fails setup for every test.
    secret = Integer.parseInt(prompt.getStringResult());
    bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
  }

  /** What Cordova answers the page for one call. */
  private String exec(String action, String args) throws Exception {
    // The callback id DeviceDetail1 comes back in the answer, which is what the assertions match
    // on.
    String answer = bridge.exec(secret, "DeviceDetail", action, "DeviceDetail1", args);
    System.out.println(action + " " + args + " -> " + answer);
    return answer;
  }

  private JSONObject echo() throws Exception {
    String answer = exec("echo", "[]");
    // The answer itself is the failure message, so a failed run shows what came back.
    assertTrue(answer, answer.contains("S01 DeviceDetail1 s{"));
    // The parse starts at the first brace to skip the status prefix: an answer of the form "S01
    // DeviceDetail1 s{...}" gives only the object.
    return new JSONObject(answer.substring(answer.indexOf('{')));
  }

  @Test
  public void launchRegistersDeviceDetail() {
    assertTrue(webView.getCordovaWebView().getPluginManager().getPlugin("DeviceDetail") instanceof DeviceDetail);
  }

  @Test
  public void echoAnswersTheDeviceDetails() throws Exception {
    ShadowBuild.setModel("SM-G930F");
    ShadowBuild.setManufacturer("samsung");
    BluetoothAdapter.getDefaultAdapter().setName("Ann's phone");
    ShadowSystemProperties.override("ro.serialno", "R58M12345");
    Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
    shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Telrevio");
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
    // The connection info is set on the application context's wifi manager.
    shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

    JSONObject info = echo();
    assertEquals("Telrevio", info.getString("Operator"));
    assertEquals("02:11:22:33:44:55", info.getString("MAC"));
    assertEquals("Enabled", info.getString("Debug"));
    assertEquals("Ann's phone", info.getString("Name"));
    assertEquals("samsung", info.getString("Manufacture"));
    assertEquals("35", info.getString("Released Version"));
    assertEquals("Galaxy S7", info.getString("Model"));
    assertEquals("SM-G930F", info.getString("Model Value"));
    assertEquals("R58M12345", info.getString("Serial Number"));
    // The expected value comes from the same static check, because root status depends on the host
    // running the test.
    assertEquals(DeviceDetail.isRooted(), info.getBoolean("Rooted"));
  }

  @Test
  public void echoGivesAnUnlistedModelRawAndDebugDisabledUnlessOne() throws Exception {
    ShadowBuild.setModel("Pixel 9");
    // Setting 0 gives Disabled, while the earlier test's 1 gives Enabled.
    Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
    JSONObject info = echo();
    assertEquals("Pixel 9", info.getString("Model"));
    assertEquals("Disabled", info.getString("Debug"));
  }

  @Test
  public void unknownActionIsAnsweredInvalidAction() throws Exception {
    assertTrue(exec("call", "[]").contains("F07 DeviceDetail1 sInvalid action"));
  }

  @Test
  public void gmailStartsComposeOnTheMailtoUri() throws Exception {
    assertTrue(exec("gmail", "[\"mailto:ann@example.com\"]").contains("S01 DeviceDetail1"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.google.android.gm.ComposeActivityGmail", started.getComponent().getClassName());
    assertEquals("mailto:ann@example.com", started.getDataString());

    // A call with no argument gives a JSON error answer instead of throwing.
    assertTrue(exec("gmail", "[]").contains("F08 DeviceDetail1 sJSON error"));
  }

  @Test
  public void isRootedWhenSuIsOnThePath() {
    boolean su = false;
    for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
      // With |=, any PATH directory that holds an executable su makes the expected value true.
      su |= new File(dir, "su").canExecute();
    }
    assertEquals(su, DeviceDetail.isRooted());
  }
}

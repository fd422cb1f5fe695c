/*
 * Launcher activity that lets Cordova set itself up, then opens the configured start page in its
 * web view.
 */
package com.telrevio.go;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's launcher: Cordova's activity, which reads res/xml/config.xml and registers its plugins.
 */
public class MainActivity extends CordovaActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // launchUrl is only set once super.onCreate has read the config, so this call must come after
    // it.
    loadUrl(launchUrl);
  }
}

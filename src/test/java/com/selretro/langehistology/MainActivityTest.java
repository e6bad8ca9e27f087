/*
 * Starts MainActivity under Robolectric and runs the work queued on the main looper. It then
 * checks through the shadow of the Cordova web view that the last URL it loaded is the index page
 * among the app's www assets.
 */
package com.selretro.langehistology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  @Test
  public void startLoadsTheLaunchPageFromConfig()
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // CordovaActivity gives its web view the id 100.
    WebView webView = activity.findViewById(100);
    // getLastLoadedUrl reports only the most recent load, so any later load during startup would
    // make this fail.
    assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
  }
}

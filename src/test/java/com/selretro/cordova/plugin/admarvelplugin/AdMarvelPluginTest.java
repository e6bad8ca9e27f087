/*
 * Starts the whole MainActivity under Robolectric, takes the AdMarvelPlugin instance that Cordova
 * holds, and drives it through execute with JSON arguments, as the page would. Each test then
 * checks the banner frame that the plugin has inserted next to the content view in that view's
 * parent. The helper execute checks the boolean that the plugin returns, then runs the main looper
 * so that answers posted by the stub AdMarvelView arrive before any result is read. Callback
 * records the last PluginResult. frame and ad find the views by tag and child index.
 */
package com.selretro.cordova.plugin.admarvelplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.selretro.langehistology.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdMarvelPluginTest
{
  private MainActivity activity;
  private CordovaWebView cordovaWebView;
  private AdMarvelPlugin plugin;
  private View page;
  /**
   * container is the parent of android.R.id.content, and the plugin adds its frame there as a
   * sibling of the page, so the order of those two children tells above from below.
   */
  private ViewGroup container;

  /** Keeps the last result that the plugin sent. */
  private class Callback extends CallbackContext
  {
    PluginResult result;

    Callback()
    {
      // This reads the outer cordovaWebView field, so a Callback can only be built after startApp
      // has run.
      super("cb", cordovaWebView);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult)
    {
      super.sendPluginResult(pluginResult);
      // The result is kept after the normal delivery so that a test can read it after the looper
      // has run.
      result = pluginResult;
    }

    void assertOk()
    {
      // getStatus returns an int, so the expected enum is compared by its ordinal.
      assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    }

    void assertError(String message)
    {
      assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
      assertEquals(message, result.getStrMessage());
    }
  }

  @Before
  public void startApp()
  {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    cordovaWebView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
    // The instance is looked up by its service name from the web view's PluginManager, so the test
    // drives the same object that calls from the page reach.
    plugin = (AdMarvelPlugin) cordovaWebView.getPluginManager().getPlugin("AdMarvelPlugin");
    page = activity.findViewById(android.R.id.content);
    container = (ViewGroup) page.getParent();
  }

  private Callback execute(boolean expected, String action, Object... args) throws Exception
  {
    Callback callback = new Callback();
    // The varargs become one JSON array, so execute(true, "showBannerAd", true, false) sends
    // [true, false].
    assertEquals(expected, plugin.execute(action, new JSONArray(args), callback));
    // The stub answers ad requests in a Runnable posted to the main looper, so without this step a
    // showBannerAd callback would still have a null result.
    ShadowLooper.idleMainLooper();
    return callback;
  }

  private ViewGroup frame()
  {
    // This gives null if no frame carries the tag, and then frame() and ad() throw instead of
    // failing an assertion.
    return container.findViewWithTag("SMOOTHIE_BLENDER");
  }

  private View ad()
  {
    return frame().getChildAt(0);
  }

  private boolean frameAbovePage()
  {
    // A lower child index means the frame precedes the page in the container, and the tests read
    // that as above.
    return container.indexOfChild(frame()) < container.indexOfChild(page);
  }

  @Test
  public void loadingAddsHiddenFrameAboveThePage()
  {
    float density = activity.getResources().getDisplayMetrics().density;
    assertEquals(View.GONE, frame().getVisibility());
    // The frame is 50 dp tall, so a density of 2.0 gives Math.round(100.0) = 100 pixels.
    assertEquals(Math.round(50 * density), frame().getLayoutParams().height);
    assertTrue(frameAbovePage());
    assertEquals(View.INVISIBLE, ad().getVisibility());
  }

  @Test
  public void showBannerAdWithKeysShowsFrameAboveOrBelowThePage() throws Exception
  {
    // Any non-null partner and site ids pass the stub, which then reports a received ad.
    execute(true, "setAppKey", "partner", "site").assertOk();
    execute(true, "showBannerAd", true, false).assertOk();
    assertEquals(View.VISIBLE, frame().getVisibility());
    assertEquals(View.VISIBLE, ad().getVisibility());
    assertTrue(frameAbovePage());

    // Turning the first argument to false moves the frame after the page.
    execute(true, "showBannerAd", false, false).assertOk();
    assertFalse(frameAbovePage());
  }

  @Test
  public void showBannerAdWithoutKeysFailsWithTheReason() throws Exception
  {
    // No setAppKey came first, so the partner id is null, and the stub's reason name comes back as
    // the error message while the frame stays hidden.
    execute(true, "showBannerAd", true, false).assertError("PARTNER_ID_MISSING");
    assertEquals(View.GONE, frame().getVisibility());
  }

  @Test
  public void newerRequestFailsThePendingOne() throws Exception
  {
    execute(true, "setAppKey", "partner", "site");
    Callback first = new Callback();
    // This request is sent without running the looper, so it is still pending when the next one
    // arrives.
    plugin.execute("showBannerAd", new JSONArray("[true, false]"), first);
    execute(true, "showBannerAd", true, false).assertOk();
    first.assertError("Too slow.  Your request got stomped on by a newer one");
  }

  @Test
  public void hideBannerAdHidesTheAdAndReleasesTheSpaceOnRequest() throws Exception
  {
    execute(true, "setAppKey", "partner", "site");
    execute(true, "showBannerAd", true, false);

    // false hides only the ad and keeps the frame's space, while true also sets the frame to GONE.
    execute(true, "hideBannerAd", false).assertOk();
    assertEquals(View.VISIBLE, frame().getVisibility());
    assertEquals(View.INVISIBLE, ad().getVisibility());

    execute(true, "hideBannerAd", true).assertOk();
    assertEquals(View.GONE, frame().getVisibility());
  }

  @Test
  public void otherActionsAndWrongCalls() throws Exception
  {
    // Only the return values of these two actions are checked, not their results.
    execute(true, "claimBannerAdSpace");
    execute(true, "releaseBannerAdSpace");
    execute(false, "X").assertError("Unknown Action X");
    Callback noArgument = execute(false, "hideBannerAd");
    assertEquals(PluginResult.Status.ERROR.ordinal(), noArgument.result.getStatus());
    // Only the prefix is fixed, and the rest of the message is left unchecked.
    assertTrue(noArgument.result.getStrMessage().startsWith("AdMarvelPlugin: "));
  }
}

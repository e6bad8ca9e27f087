/*
 * Shows an AdMarvel banner in a fixed-height frame placed above or below the Cordova web view,
 * driven by JavaScript actions. Initialization finds the web view and its parent, builds one ad
 * view with a listener, and on the UI thread inserts the frame holding the hidden ad view.
 * setAppKey must come before showBannerAd, because each ad request uses the stored partner and
 * site IDs. The listener keeps the callback of the latest show request and completes it when an ad
 * arrives or fails, revealing the frame on success.
 */
package com.selretro.cordova.plugin.admarvelplugin;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdSize;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AdMarvelPlugin extends CordovaPlugin
{
	private static final String LOGTAG = "[" + AdMarvelPlugin.class.getSimpleName() + "]";
  private boolean bannerAtTop = true;
  private ViewGroup blender;
  private String partnerId;
  private String siteId;

  private AdMarvelView bannerAdView = null;
  private AdListener bannerAdListener;
  private boolean hasAd = false;
  private View webView;
  private ViewGroup webViewContainer;

  @Override
  protected void pluginInitialize()
  {
    // When the web view object is not itself a View, the parent of its view is used as the view to
    // lay out.
    if (super.webView instanceof View)
    {
      webView = (View) super.webView;
    }
    else
    {
      webView = (View) super.webView.getView().getParent();
    }
    // The banner frame is inserted into this container next to the web view.
    webViewContainer = (ViewGroup) webView.getParent();

    this.bannerAdView = new AdMarvelView(this.cordova.getActivity(),AdSize.HEIGHT_AUTO);
    this.bannerAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    bannerAdListener = new AdListener();
    this.bannerAdView.setListener(bannerAdListener);

    cordova.getActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        plugInBlender();
        // Kept invisible until the listener reports a received ad.
        bannerAdView.setVisibility(AdMarvelView.INVISIBLE);
        blender.addView(bannerAdView);
      }
    });
  }


@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Stays false for unknown actions and JSON errors, so Cordova sees them as not handled.
    boolean result = false;
		try
		{
      Log.i(LOGTAG, action);
      if (action.equals("setAppKey"))
      {
        // Indexes 0 and 1 must hold the partner and site IDs, or a JSONException reaches the catch
        // below.
        this.partnerId = args.getString(0);
        this.siteId = args.getString(1);

        callbackContext.success();

      }
      else if (action.equals("showBannerAd"))
      {
        showBannerAd(args,callbackContext);
      }
      else if (action.equals("hideBannerAd"))
      {
        hideBannerAd(args,callbackContext);
      }
      else if ("claimBannerAdSpace".equals(action))
      {
        // Accepted, nothing to do
        callbackContext.success();
      }
      else if ("releaseBannerAdSpace".equals(action))
      {
        // Accepted, nothing to do
        callbackContext.success();
      }
      else
      {
        callbackContext.error("Unknown Action " + action);
        return result;
      }
      // Reached for every known action; show and hide answer their callbacks later, on the UI
      // thread or from the listener.
      result = true;
		}
		catch (JSONException e)
		{
			Log.e(AdMarvelPlugin.class.getSimpleName(), e.getMessage());
			callbackContext.error(AdMarvelPlugin.class.getSimpleName() + ": " + e.getMessage());
		}
		return result;
	}

  private void hideBannerAd(JSONArray args, final CallbackContext callbackContext) throws JSONException
  {
    // When true, the whole frame collapses so the web view takes back the space; otherwise only
    // the ad is hidden and the 50dp slot stays.
    final boolean releaseAdSpace = args.getBoolean(0);
    cordova.getActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (releaseAdSpace)
        {
          blender.setVisibility(View.GONE);
        }
        bannerAdView.setVisibility(AdMarvelView.INVISIBLE);
        callbackContext.success();
      }
    });
  }

  protected void showBannerAd(JSONArray args, final CallbackContext callbackContext) throws JSONException
  {
    final boolean showAtTop = args.getBoolean(0);
    final boolean overlap = args.getBoolean(1);
    cordova.getActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The frame moves only when the side changes: re-adding it at index 0 puts it above the
        // web view, and at the child count puts it last.
        if (showAtTop != bannerAtTop)
        {
          bannerAtTop = showAtTop;
          webViewContainer.removeView(blender);
          webViewContainer.addView(blender, bannerAtTop ? 0 : webViewContainer.getChildCount());
        }
      }

    });
    // Set before the request so that the listener answers this call; an older callback that is
    // still pending gets an error.
    bannerAdListener.setCallbackContext(callbackContext);
    bannerAdView.requestNewAd(null, partnerId, siteId, cordova.getActivity());
  }

  private void plugInBlender()
  {
    // Reuses a frame already tagged in the container, so only one banner slot is created.
    blender = webViewContainer.findViewWithTag("SMOOTHIE_BLENDER");
    if (blender == null)
    {
      // A LinearLayout weight of 1 makes the web view take the height that the frame does not use.
      webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.MATCH_PARENT,
              1.0f));

      blender = new FrameLayout(cordova.getActivity());
      blender.setTag("SMOOTHIE_BLENDER");
      FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

      // Banner space is 50dp high
      float density = cordova.getActivity().getResources().getDisplayMetrics().density;
      // Converts 50dp to pixels; for example, density 2.0 gives 100 px.
      frameParams.height = Math.round(50.0f * density);

      blender.setLayoutParams(frameParams);
      // Hidden until an ad is received, so no empty slot shows.
      blender.setVisibility(View.GONE);
      webViewContainer.addView(blender, bannerAtTop ? 0 : webViewContainer.getChildCount());
    }
  }

  private class AdListener implements AdMarvelView.AdMarvelViewListener
{
  /**
   * Callback of the most recent showBannerAd; null until the first one.
   */
  CallbackContext callbackContext;
  public void setCallbackContext(CallbackContext callbackContext)
  {
    // Fail the previous request if it is still pending
    if (this.callbackContext != null && !this.callbackContext.isFinished())
    {
      this.callbackContext.error("Too slow.  Your request got stomped on by a newer one");
    }
    this.callbackContext = callbackContext;
  }
  @Override
  public void onClickAd(AdMarvelView amv, String url)
  {
    Log.i(LOGTAG, "onClickAd, url: " + url);
  }

  @Override
  public void onReceiveAd(AdMarvelView amv)
  {
    Log.i(LOGTAG, "onReceiveAd!!!");
    amv.focus();
    amv.setVisibility(AdMarvelView.VISIBLE);
    // The frame's visibility is set on the UI thread, while the ad view is changed directly inside
    // this callback.
    cordova.getActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        blender.setVisibility(View.VISIBLE);
      }
    });

    callbackContext.success();
  }

  @Override
  public void onFailedToReceiveAd(AdMarvelView adView, int errorCode, AdMarvelUtils.ErrorReason errorReason)
  {
    Log.i(LOGTAG, "failed to receive ad!!!");
    // Passes the SDK's reason text to the pending show call as its error.
    callbackContext.error(errorReason.toString());
  }

  @Override
  public void onRequestAd(AdMarvelView av)
  {
    Log.i(LOGTAG, "onRequestAd");
  }

  @Override
  public void onClose(AdMarvelView av)
  {
    Log.i(LOGTAG, "onClose");
  }

  @Override
  public void onExpand(AdMarvelView av)
  {
    Log.i(LOGTAG, "onExpand");
  }
}
}

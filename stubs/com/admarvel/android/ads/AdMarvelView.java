// Stand-in for the AdMarvel ad SDK, which no registry serves: a banner view that serves no real ad.
// A request is answered on the main thread after it returns, as the SDK answers after its network call.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class AdMarvelView extends View
{
  public interface AdMarvelViewListener
  {
    void onClickAd(AdMarvelView adMarvelView, String url);

    void onReceiveAd(AdMarvelView adMarvelView);

    void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);

    void onRequestAd(AdMarvelView adMarvelView);

    void onClose(AdMarvelView adMarvelView);

    void onExpand(AdMarvelView adMarvelView);
  }

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private AdMarvelViewListener listener;

  public AdMarvelView(Context context, int height)
  {
    super(context);
  }

  public void setListener(AdMarvelViewListener listener)
  {
    this.listener = listener;
  }

  public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId, Activity activity)
  {
    listener.onRequestAd(this);
    final AdMarvelUtils.ErrorReason reason = partnerId == null ? AdMarvelUtils.ErrorReason.PARTNER_ID_MISSING
        : siteId == null ? AdMarvelUtils.ErrorReason.SITE_ID_MISSING : null;
    mainHandler.post(new Runnable()
    {
      public void run()
      {
        if (reason == null)
        {
          listener.onReceiveAd(AdMarvelView.this);
        }
        else
        {
          listener.onFailedToReceiveAd(AdMarvelView.this, reason.code, reason);
        }
      }
    });
  }

  public void focus()
  {
    requestFocus();
  }
}

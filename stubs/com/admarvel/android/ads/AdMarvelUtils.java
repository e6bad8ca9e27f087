// Stand-in for the AdMarvel ad SDK, which no registry serves: only what AdMarvelPlugin uses.
package com.admarvel.android.ads;

public final class AdMarvelUtils
{
  /** Why no ad was received. */
  public enum ErrorReason
  {
    PARTNER_ID_MISSING(201),
    SITE_ID_MISSING(202);

    final int code;

    ErrorReason(int code)
    {
      this.code = code;
    }
  }
}

// Stand-in for the AdMarvel ad SDK, which no registry serves: only what AdMarvelPlugin uses.
package com.admarvel.android.ads;

public final class AdSize
{
  /** Lets the ad view take the height of the ad it shows. */
  public static final int HEIGHT_AUTO = -2;
}

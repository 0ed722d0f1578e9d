/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service exists, so no ad is ever loaded. */
package com.google.ads.mediation.admob;

/** Only its class names the AdMob network whose extras an ad request carries. */
public class AdMobAdapter {
}

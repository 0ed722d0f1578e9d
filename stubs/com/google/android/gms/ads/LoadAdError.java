/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service exists, so no ad is ever loaded. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}

/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service exists, so no ad is ever loaded. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A real, empty view group: the banner's place in the layout, with no ad in it. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
